// Stand-in for JTS's Coordinate under the name the code calls in app.geo; extends org.locationtech.jts.geom.Coordinate.
package app.geo;

import org.locationtech.jts.geom.Coordinate;

public class GeoPoint extends Coordinate {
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

    /** compareTo: by x, then y. */
    public int compareWith(GeoPoint other) {
        return compareTo(other);
    }

    /** Whether the other point is this one in the plane (equals2D). */
    public boolean contains(GeoPoint other) {
        return equals2D(other);
    }

    @Override
    public GeoPoint copy() {
        return new GeoPoint(this);
    }
}
