// Stand-in for JTS's GeometryCollection under the name the code calls; wraps
// org.locationtech.jts.geom.GeometryCollection, its parts under the called names.
package geom;

public class GeometryCollection extends Geometry {
    public final Geometry[] geometries;

    public GeometryCollection(org.locationtech.jts.geom.GeometryCollection jts, GeometryFactory factory) {
        super(jts, factory);
        geometries = new Geometry[jts.getNumGeometries()];
        for (int i = 0; i < geometries.length; i++) {
            geometries[i] = getFactory().wrap(jts.getGeometryN(i));
        }
    }
}
