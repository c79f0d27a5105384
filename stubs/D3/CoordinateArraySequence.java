// Stand-in for JTS's CoordinateArraySequence as the code reads it (the array as field R); extends
// org.locationtech.jts.geom.impl.CoordinateArraySequence, which keeps the same array.
package D3;

public class CoordinateArraySequence extends org.locationtech.jts.geom.impl.CoordinateArraySequence {
    /** The coordinates; the same array the JTS sequence holds. */
    public final a_2[] R;

    public CoordinateArraySequence(a_2[] pts) {
        super(pts == null ? new a_2[0] : pts);
        this.R = (a_2[]) toCoordinateArray();
    }
}
