// Stand-in for JTS's MultiLineString under the name the code calls; wraps org.locationtech.jts.geom.MultiLineString.
package geom;

public class MultiLineString extends GeometryCollection {
    public MultiLineString(org.locationtech.jts.geom.MultiLineString jts, GeometryFactory factory) {
        super(jts, factory);
    }
}
