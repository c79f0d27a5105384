// Stand-in for JTS's Quadrant under the name the code calls; hands on to org.locationtech.jts.geom.Quadrant.
package app.geometry;

import org.locationtech.jts.geom.Quadrant;

public final class GeometryUtils {
    private GeometryUtils() {
    }

    /** The quadrant (0 NE, 1 NW, 2 SW, 3 SE) of the direction from p0 to p1. */
    public static int quadrant(GeoPoint p0, GeoPoint p1) {
        return Quadrant.quadrant(p0, p1);
    }
}
