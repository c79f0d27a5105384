// Stand-in for JTS's CoordinateArrays under the name the code calls; hands on to org.locationtech.jts.geom.CoordinateArrays.
package geom;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.CoordinateArrays;

public final class GeometryUtils {
    private GeometryUtils() {
    }

    // The points with consecutive repeats dropped (the same array when there are none).
    public static GeoPoint[] removeRepeatedPoints(GeoPoint[] points) {
        if (!CoordinateArrays.hasRepeatedPoints(points)) {
            return points;
        }
        Coordinate[] kept = CoordinateArrays.removeRepeatedPoints(points);
        GeoPoint[] result = new GeoPoint[kept.length];
        for (int i = 0; i < kept.length; i++) {
            result[i] = GeoPoint.of(kept[i]);
        }
        return result;
    }
}
