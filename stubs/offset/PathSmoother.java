// Stand-in for JTS's OffsetCurveBuilder under the name the code calls: the offset distance, the buffer
// parameters, and the segment generator that builds one offset curve.
package offset;

import geom.GeoPoint;

public final class PathSmoother {
    public static final GeoPoint[] EMPTY_POINTS = new GeoPoint[0];
    /** Segments per quarter circle of the round joins and caps. */
    public static final int DEFAULT_QUADRANT_SEGMENTS = 8;

    public double distance;
    public final Object parameters;
    public final int quadrantSegments;

    public PathSmoother(Object parameters) {
        this(parameters, DEFAULT_QUADRANT_SEGMENTS);
    }

    public PathSmoother(Object parameters, int quadrantSegments) {
        this.parameters = parameters;
        this.quadrantSegments = quadrantSegments;
    }

    public SegmentGenerator createSegmentGenerator(double distance) {
        return new SegmentGenerator(distance, this.quadrantSegments);
    }
}
