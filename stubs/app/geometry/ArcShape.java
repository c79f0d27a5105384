// Stand-in for JTS's Point under the name the code calls in app.geometry; hands on to an org.locationtech.jts.geom.Point.
package app.geometry;

import org.locationtech.jts.geom.Point;

public class ArcShape extends GeoFeature {
    public ArcShape(Point point) {
        super(point);
    }

    /** getCoordinate() */
    public GeoPoint getCenter() {
        return GeoPoint.of(jts.getCoordinate());
    }
}
