// Stand-in for JTS's Coordinate under the name the code calls (x = longitude, y = latitude); extends
// app.geometry.GeoPoint (the same JTS Coordinate under the names other callers use), so it is an
// org.locationtech.jts.geom.Coordinate and distance and equality are JTS's own.
package geometry;

import org.locationtech.jts.geom.Coordinate;

public class GeoPoint extends app.geometry.GeoPoint {
    public final double lon;
    public final double lat;

    public GeoPoint(double lon, double lat) {
        super(lon, lat);
        this.lon = lon;
        this.lat = lat;
    }

    public GeoPoint(Coordinate coordinate) {
        this(coordinate.x, coordinate.y);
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
        return new GeoPoint(lon, lat);
    }
}
