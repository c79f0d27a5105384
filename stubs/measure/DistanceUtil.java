// Stand-in for JTS's Distance under the name the code calls; hands on to
// org.locationtech.jts.algorithm.Distance.
package measure;

import org.locationtech.jts.algorithm.Distance;
import org.locationtech.jts.geom.Coordinate;

public final class DistanceUtil {
    private DistanceUtil() {
    }

    // Distance from point p to the segment from a to b.
    public static double segmentDistance(Coordinate p, Coordinate a, Coordinate b) {
        return Distance.pointToSegment(p, a, b);
    }
}
