// Stand-in for JTS's Geometry under the name the code calls: the renamed shapes keep their points in the
// form the code reads and hand on to the org.locationtech.jts.geom.Geometry built from them.
package geom;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

public abstract class GeoFeature {
    public static final GeometryFactory FACTORY = new GeometryFactory();

    private Geometry jtsGeometry;

    // The JTS geometry with the same points.
    protected abstract Geometry buildGeometry();

    public final Geometry toGeometry() {
        if (jtsGeometry == null) {
            jtsGeometry = buildGeometry();
        }
        return jtsGeometry;
    }

    public boolean isEmpty() {
        return toGeometry().isEmpty();
    }
}
