// Stand-in for JTS's Coordinate under the name the code calls; extends org.locationtech.jts.geom.Coordinate.
package D3;

import org.locationtech.jts.geom.Coordinate;

public class a_2 extends Coordinate {
    public a_2() {
        super();
    }

    public a_2(double x, double y) {
        super(x, y);
    }

    public a_2(double x, double y, double z) {
        super(x, y, z);
    }

    public a_2(Coordinate c) {
        super(c);
    }

    /** The coordinate as a_2: itself when it already is one, else a copy. */
    public static a_2 of(Coordinate c) {
        return c == null || c instanceof a_2 ? (a_2) c : new a_2(c);
    }

    /** Copies an array of JTS coordinates into an a_2 array, keeping a_2 elements as they are. */
    public static a_2[] array(Coordinate[] pts) {
        if (pts instanceof a_2[]) {
            return (a_2[]) pts;
        }
        a_2[] out = new a_2[pts.length];
        for (int i = 0; i < pts.length; i++) {
            out[i] = of(pts[i]);
        }
        return out;
    }

    /** copy() */
    public a_2 b() {
        return new a_2(this);
    }

    /** equals2D(other) */
    public boolean d(a_2 other) {
        return equals2D(other);
    }

    @Override
    public a_2 copy() {
        return new a_2(this);
    }
}
