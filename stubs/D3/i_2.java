// Stand-in for JTS's Geometry under the name the code calls; hands on to an org.locationtech.jts.geom.Geometry.
package D3;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

public abstract class i_2 {
    /** The factory every stand-in geometry is built with (floating precision, SRID 0). */
    public static final GeometryFactory FACTORY = new GeometryFactory();

    private h_2 envelope;

    /** The JTS geometry this one hands on to. */
    public abstract Geometry jts();

    /** isEmpty() */
    public boolean z() {
        return jts().isEmpty();
    }

    /** getEnvelopeInternal(): computed once, as JTS does. */
    public h_2 r() {
        if (envelope == null) {
            envelope = new h_2(jts().getEnvelopeInternal());
        }
        return envelope;
    }

    /** getDimension() */
    public int q() {
        return jts().getDimension();
    }

    @Override
    public String toString() {
        return jts().toString();
    }
}
