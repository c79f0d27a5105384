// Stand-in for JTS's CoordinateList under the name the code calls; extends org.locationtech.jts.geom.CoordinateList.
package D3;

import org.locationtech.jts.geom.CoordinateList;

public class c_2 extends CoordinateList {
    public c_2() {
        super();
    }

    public c_2(a_2[] pts) {
        super(pts);
    }

    /** add(coord, allowRepeated) */
    public void c(a_2 coord, boolean allowRepeated) {
        add(coord, allowRepeated);
    }

    /** toCoordinateArray() as a_2[] */
    public a_2[] d() {
        return a_2.array(toCoordinateArray());
    }
}
