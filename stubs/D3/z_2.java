// Stand-in for JTS's Polygon under the name the code calls; hands on to an org.locationtech.jts.geom.Polygon
// built from the rings in T (shell) and U (holes).
package D3;

import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Polygon;

public class z_2 extends i_2 {
    /** The shell. */
    public final u_2 T;
    /** The holes, in the JTS polygon's order. */
    public final u_2[] U;
    private final Polygon polygon;

    public z_2(u_2 shell, u_2[] holes) {
        this.T = shell == null ? new u_2(new a_2[0]) : shell;
        this.U = holes == null ? new u_2[0] : holes;
        LinearRing[] jtsHoles = new LinearRing[this.U.length];
        for (int i = 0; i < jtsHoles.length; i++) {
            jtsHoles[i] = this.U[i].jts();
        }
        this.polygon = FACTORY.createPolygon(this.T.jts(), jtsHoles);
    }

    public z_2(u_2 shell) {
        this(shell, null);
    }

    @Override
    public Polygon jts() {
        return polygon;
    }
}
