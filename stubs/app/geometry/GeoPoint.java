// Stand-in for JTS's Coordinate under the name the code calls in app.geometry; extends app.geo.GeoPoint (the same
// JTS Coordinate under the name other callers use), so it is an org.locationtech.jts.geom.Coordinate.
package app.geometry;

import org.locationtech.jts.geom.Coordinate;

import java.util.ArrayList;
import java.util.Collection;

public class GeoPoint extends app.geo.GeoPoint {
    public GeoPoint() {
        super();
    }

    public GeoPoint(double x, double y) {
        super(x, y);
    }

    public GeoPoint(Coordinate c) {
        super(c);
    }

    public static GeoPoint of(Coordinate c) {
        return c == null || c instanceof GeoPoint ? (GeoPoint) c : new GeoPoint(c);
    }

    public static ArrayList listOf(Collection coordinates) {
        ArrayList out = new ArrayList(coordinates.size());
        for (Object c : coordinates) {
            out.add(of((Coordinate) c));
        }
        return out;
    }

    public static GeoPoint[] arrayOf(Coordinate[] coordinates) {
        if (coordinates instanceof GeoPoint[]) {
            return (GeoPoint[]) coordinates;
        }
        GeoPoint[] out = new GeoPoint[coordinates.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = of(coordinates[i]);
        }
        return out;
    }

    @Override
    public GeoPoint copy() {
        return new GeoPoint(this);
    }
}
