// Stand-in for JTS's SegmentString under the name the code calls; hands on to
// org.locationtech.jts.noding.NodedSegmentString. getRoute gives its points.
package app.track;

import app.geo.GeoPoint;

import org.locationtech.jts.noding.NodedSegmentString;

public class Track {
    public final GeoPoint[] points;
    public final NodedSegmentString segments;

    public Track(GeoPoint[] points, Object data) {
        this.points = points;
        this.segments = new NodedSegmentString(points, data);
    }

    public GeoPoint[] getRoute() {
        return points;
    }
}
