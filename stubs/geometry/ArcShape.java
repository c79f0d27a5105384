// Stand-in for JTS's Point under the name the code calls; hands on to org.locationtech.jts.geom.Point.
package geometry;

import org.locationtech.jts.geom.Geometry;

public class ArcShape extends GeoFeature {
    private final GeoPoint location;

    // A null point makes an empty shape.
    public ArcShape(GeoPoint location) {
        this.location = location;
    }

    @Override
    protected Geometry buildGeometry() {
        return FACTORY.createPoint(location);
    }

    @Override
    public boolean isEmpty() {
        return location == null;
    }

    @Override
    public GeoPoint point() {
        return location;
    }
}
