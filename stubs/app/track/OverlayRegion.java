// Stand-in for JTS's NodedSegmentString (the segment string that collects snap-rounding nodes) under
// the name the code calls; hands on to org.locationtech.jts.noding.NodedSegmentString.
package app.track;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.noding.NodedSegmentString;

public class OverlayRegion {
    public final NodedSegmentString segments;

    public OverlayRegion(NodedSegmentString segments) {
        this.segments = segments;
    }

    public OverlayRegion(Coordinate[] points, Object data) {
        this(new NodedSegmentString(points, data));
    }

    /** Records a node at the point on the segment that starts at segmentIndex. */
    public void add(int segmentIndex, Coordinate point) {
        segments.addIntersection(point, segmentIndex);
    }
}
