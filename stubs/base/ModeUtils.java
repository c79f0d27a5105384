// Stand-in for JTS's ring orientation test under the name the code calls; hands on to org.locationtech.jts.algorithm.Orientation.
package base;

import geometry.GeoPoint;
import org.locationtech.jts.algorithm.Orientation;

public final class ModeUtils {
    private ModeUtils() {
    }

    // Whether a closed ring runs counter-clockwise.
    public static boolean isCounterClockwise(GeoPoint[] ring) {
        return Orientation.isCCW(ring);
    }
}
