// Stand-in for JTS's ring orientation test (org.locationtech.jts.algorithm.Orientation) under the shortened
// name the code calls; hands on to it.
package b2;

import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.geom.CoordinateSequence;

public final class o_2 {
    private o_2() {
    }

    // Whether the closed ring runs counter-clockwise.
    public static boolean b(CoordinateSequence ring) {
        return Orientation.isCCW(ring);
    }
}
