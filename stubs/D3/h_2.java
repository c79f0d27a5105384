// Stand-in for JTS's Envelope under the name the code calls; extends org.locationtech.jts.geom.Envelope.
package D3;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;

public class h_2 extends Envelope {
    public h_2() {
        super();
    }

    public h_2(double x1, double x2, double y1, double y2) {
        super(x1, x2, y1, y2);
    }

    public h_2(Coordinate p1, Coordinate p2) {
        super(p1, p2);
    }

    public h_2(Envelope env) {
        super(env);
    }

    /** intersects(other): false when the two are disjoint. */
    public boolean o(h_2 other) {
        return intersects(other);
    }

    /** covers(other) */
    public boolean b(h_2 other) {
        return covers(other);
    }

    /** intersects(point) */
    public boolean k(a_2 p) {
        return intersects(p);
    }

    /** intersects(a, b): whether the extent of the segment a-b meets this envelope. */
    public boolean l(a_2 a, a_2 b) {
        return intersects(a, b);
    }
}
