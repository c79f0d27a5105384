// Stand-in for JTS's CoordinateArrays under the name the code calls; hands on to org.locationtech.jts.geom.CoordinateArrays.
package D3;

import org.locationtech.jts.geom.CoordinateArrays;

public final class b {
    private b() {
    }

    /** removeRepeatedPoints: the array without consecutive equal points. */
    public static a_2[] e(a_2[] pts) {
        return a_2.array(CoordinateArrays.removeRepeatedPoints(pts));
    }
}
