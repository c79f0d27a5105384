// Stand-in for JTS's CoordinateArraySequence as the renamed code reads it: the points of a line or ring,
// read as `points` (on lines) or `coordinates` (on rings); extends org.locationtech.jts.geom.impl.CoordinateArraySequence.
package geometry;

import org.locationtech.jts.geom.impl.CoordinateArraySequence;

public class PointSequence extends CoordinateArraySequence {
    public final GeoPoint[] coordinates;
    public final GeoPoint[] points;

    public PointSequence(GeoPoint[] points) {
        super(points, 2);
        this.coordinates = points;
        this.points = points;
    }
}
