// Stand-in for JTS's LinearRing under the name the code calls; hands on to an org.locationtech.jts.geom.LinearRing
// built on the sequence in T.
package D3;

import org.locationtech.jts.geom.LinearRing;

public class u_2 extends s_2 {
    public u_2(a_2[] pts) {
        this(new CoordinateArraySequence(pts));
    }

    private u_2(CoordinateArraySequence seq) {
        super(seq, FACTORY.createLinearRing(seq));
    }

    @Override
    public LinearRing jts() {
        return (LinearRing) super.jts();
    }
}
