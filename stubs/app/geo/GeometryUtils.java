// Stand-in for JTS's Location symbols under the name the code calls; hands on to org.locationtech.jts.geom.Location.
package app.geo;

import org.locationtech.jts.geom.Location;

public final class GeometryUtils {
    private GeometryUtils() {
    }

    /** toLocationSymbol: 'i' interior, 'b' boundary, 'e' exterior, '-' none. */
    public static char symbol(int location) {
        return Location.toLocationSymbol(location);
    }
}
