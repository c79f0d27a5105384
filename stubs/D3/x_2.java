// Stand-in for JTS's MultiPolygon under the name the code calls; hands on to an
// org.locationtech.jts.geom.MultiPolygon built from the polygons in T.
package D3;

import org.locationtech.jts.geom.Polygon;

public class x_2 extends j_2 {
    public x_2(z_2[] polygons) {
        super(polygons == null ? new z_2[0] : polygons, FACTORY.createMultiPolygon(jtsPolygons(polygons)));
    }

    private static Polygon[] jtsPolygons(z_2[] polygons) {
        Polygon[] out = new Polygon[polygons == null ? 0 : polygons.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = polygons[i].jts();
        }
        return out;
    }
}
