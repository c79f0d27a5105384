// Stand-in for JTS's SegmentString under the name the code calls: a list of points with data.
package noding;

import geom.Coordinate;

public class SegmentString {
    public final Coordinate[] points;
    public Object data;

    public SegmentString(Coordinate[] points, Object data) {
        this.points = points;
        this.data = data;
    }

    public Coordinate coordinateAt(int index) {
        return points[index];
    }

    public int size() {
        return points.length;
    }
}
