// Stand-in for JTS's GeometryCollection under the name the code calls; hands on to the JTS collection
// built by org.locationtech.jts.geom.GeometryFactory.
package geom;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Geometry;

public class ArrayNode extends GeoFeature {
    public final GeoFeature[] parts;

    public ArrayNode(GeoFeature[] parts) {
        this.parts = parts;
    }

    @Override
    protected Geometry buildGeometry() {
        List<Geometry> members = new ArrayList<>();
        for (GeoFeature part : parts) {
            members.add(part.toGeometry());
        }
        return FACTORY.buildGeometry(members);
    }

    @Override
    public boolean isEmpty() {
        for (GeoFeature part : parts) {
            if (!part.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
