// Stand-in for JTS's GeometryCollection under the name the code calls; hands on to the JTS collection
// (MultiPolygon, MultiLineString, MultiPoint when the members are all of one kind) built by
// org.locationtech.jts.geom.GeometryFactory.
package geometry;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Geometry;

public class ArrayNode extends GeoFeature {
    public final GeoFeature[] children;

    public ArrayNode(GeoFeature[] children) {
        this.children = children;
    }

    @Override
    protected Geometry buildGeometry() {
        List<Geometry> members = new ArrayList<>();
        for (GeoFeature child : children) {
            members.add(child.toGeometry());
        }
        return FACTORY.buildGeometry(members);
    }

    @Override
    public boolean isEmpty() {
        for (GeoFeature child : children) {
            if (!child.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public GeoPoint point() {
        for (GeoFeature child : children) {
            if (!child.isEmpty()) {
                return child.point();
            }
        }
        return null;
    }

    @Override
    public int getComponentCount() {
        return children.length;
    }

    @Override
    public GeoFeature getComponent(int index) {
        return children[index];
    }

    @Override
    public void apply(FeatureFilter filter) {
        filter.filter(this);
        for (GeoFeature child : children) {
            child.apply(filter);
        }
    }

    @Override
    public void applyComponents(ComponentFilter filter) {
        filter.filterComponent(this);
        for (GeoFeature child : children) {
            child.applyComponents(filter);
        }
    }
}
