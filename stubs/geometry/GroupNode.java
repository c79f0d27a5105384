// Stand-in for JTS's Polygon under the name the code calls (exterior ring and holes); hands on to
// org.locationtech.jts.geom.Polygon.
package geometry;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LinearRing;

public class GroupNode extends GeoFeature {
    public final LayoutInfo exterior;
    public final LayoutInfo[] interiors;

    public GroupNode(LayoutInfo exterior, LayoutInfo[] interiors) {
        this.exterior = exterior;
        this.interiors = interiors == null ? new LayoutInfo[0] : interiors;
    }

    @Override
    protected Geometry buildGeometry() {
        LinearRing[] holes = new LinearRing[interiors.length];
        for (int i = 0; i < holes.length; i++) {
            holes[i] = (LinearRing) interiors[i].toGeometry();
        }
        return FACTORY.createPolygon((LinearRing) exterior.toGeometry(), holes);
    }

    @Override
    public boolean isEmpty() {
        return exterior.isEmpty();
    }

    @Override
    public GeoPoint point() {
        return exterior.point();
    }

    @Override
    public void apply(FeatureFilter filter) {
        filter.filter(this);
        exterior.apply(filter);
        for (LayoutInfo interior : interiors) {
            interior.apply(filter);
        }
    }
}
