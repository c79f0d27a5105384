// Stand-in for JTS's Coordinate under the name the code calls; extends org.locationtech.jts.geom.Coordinate.
package geom;

import org.locationtech.jts.geom.Coordinate;

public class GeoPoint extends Coordinate {
    public GeoPoint(double x, double y) {
        super(x, y);
    }

    public GeoPoint(Coordinate coordinate) {
        super(coordinate);
    }

    // The same point as a GeoPoint (a JTS result may be a plain Coordinate).
    public static GeoPoint of(Coordinate coordinate) {
        if (coordinate == null) {
            return null;
        }
        return coordinate instanceof GeoPoint ? (GeoPoint) coordinate : new GeoPoint(coordinate);
    }

    @Override
    public GeoPoint copy() {
        return new GeoPoint(this);
    }
}
