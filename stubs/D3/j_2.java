// Stand-in for JTS's GeometryCollection under the name the code calls; hands on to an
// org.locationtech.jts.geom.GeometryCollection built from the parts in T.
package D3;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;

public class j_2 extends i_2 {
    /** The parts, in the JTS collection's order. */
    public final i_2[] T;
    private final GeometryCollection collection;

    public j_2(i_2[] parts) {
        this.T = parts == null ? new i_2[0] : parts;
        Geometry[] geoms = new Geometry[this.T.length];
        for (int i = 0; i < geoms.length; i++) {
            geoms[i] = this.T[i].jts();
        }
        this.collection = FACTORY.createGeometryCollection(geoms);
    }

    /** For the typed subclasses, which build their own JTS collection. */
    protected j_2(i_2[] parts, GeometryCollection collection) {
        this.T = parts;
        this.collection = collection;
    }

    @Override
    public GeometryCollection jts() {
        return collection;
    }
}
