// Stand-in for JTS's LineSegment under the name the code calls; extends org.locationtech.jts.geom.LineSegment.
package geometry;

import org.locationtech.jts.geom.LineSegment;

public class Segment extends LineSegment {
    public final GeoPoint start;
    public final GeoPoint end;

    public Segment(GeoPoint start, GeoPoint end) {
        super(start, end);
        this.start = start;
        this.end = end;
    }

    // The point of the segment nearest to p: its projection onto the line, clamped to the segment's ends
    // (JTS's closestPoint, the step DistanceOp takes for each segment end).
    public GeoPoint project(GeoPoint p) {
        return GeoPoint.of(closestPoint(p));
    }
}
