// Stand-in for JTS's Distance.pointToSegmentString under the name the code calls; hands on to
// org.locationtech.jts.algorithm.Distance.
package metric;

import geom.GeoPoint;

import org.locationtech.jts.algorithm.Distance;
import org.locationtech.jts.geom.Coordinate;

public final class DistanceUtil {
    private DistanceUtil() {
    }

    /** The least distance from the point to the line through the points (to the point itself if one). */
    public static double distanceToPoints(GeoPoint point, GeoPoint[] points) {
        if (points.length == 0) {
            throw new IllegalArgumentException("Line array must contain at least one vertex");
        }
        if (points.length == 1) {
            return point.distance(points[0]);
        }
        return Distance.pointToSegmentString(point, (Coordinate[]) points);
    }
}
