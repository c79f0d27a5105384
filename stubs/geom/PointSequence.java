// Stand-in for JTS's CoordinateArraySequence as the renamed code reads it (the points of a line or ring as
// `coordinates`); extends org.locationtech.jts.geom.impl.CoordinateArraySequence.
package geom;

import org.locationtech.jts.geom.impl.CoordinateArraySequence;

public class PointSequence extends CoordinateArraySequence {
    public final GeoPoint[] coordinates;

    public PointSequence(GeoPoint[] coordinates) {
        super(coordinates, 2);
        this.coordinates = coordinates;
    }
}
