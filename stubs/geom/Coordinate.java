// Stand-in for JTS's Coordinate under the name the code calls; extends org.locationtech.jts.geom.Coordinate.
package geom;

public class Coordinate extends org.locationtech.jts.geom.Coordinate {
    public Coordinate() {
        super();
    }

    public Coordinate(double x, double y) {
        super(x, y);
    }

    public Coordinate(org.locationtech.jts.geom.Coordinate c) {
        super(c);
    }

    /** The JTS coordinate as one of this name (the same object when it already is). */
    public static Coordinate of(org.locationtech.jts.geom.Coordinate c) {
        return c == null ? null : c instanceof Coordinate ? (Coordinate) c : new Coordinate(c);
    }

    public static Coordinate[] of(org.locationtech.jts.geom.Coordinate[] cs) {
        Coordinate[] out = new Coordinate[cs.length];
        for (int i = 0; i < cs.length; i++) {
            out[i] = of(cs[i]);
        }
        return out;
    }
}
