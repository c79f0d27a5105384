// Stand-in for JTS's LineString under the name the code calls; hands on to an org.locationtech.jts.geom.LineString
// built on the sequence in T.
package D3;

import org.locationtech.jts.geom.LineString;

public class s_2 extends i_2 {
    /** The coordinate sequence, the one the JTS line holds. */
    public final CoordinateArraySequence T;
    private final LineString line;

    public s_2(a_2[] pts) {
        this.T = new CoordinateArraySequence(pts);
        this.line = FACTORY.createLineString(this.T);
    }

    /** For the ring subclass: the sequence and the JTS line (a LinearRing) built on it. */
    protected s_2(CoordinateArraySequence seq, LineString line) {
        this.T = seq;
        this.line = line;
    }

    @Override
    public LineString jts() {
        return line;
    }
}
