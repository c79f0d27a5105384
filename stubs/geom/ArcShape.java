// Stand-in for JTS's Point under the name the code calls; hands on to org.locationtech.jts.geom.Point.
package geom;

import org.locationtech.jts.geom.Geometry;

public class ArcShape extends GeoFeature {
    public final GeoPoint point;

    // A null point makes an empty shape.
    public ArcShape(GeoPoint point) {
        this.point = point;
    }

    @Override
    protected Geometry buildGeometry() {
        return FACTORY.createPoint(point);
    }

    @Override
    public boolean isEmpty() {
        return point == null;
    }
}
