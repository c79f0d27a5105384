// Stand-in for JTS's GeometryFactory as the code uses it (points from coordinates); hands on to
// org.locationtech.jts.geom.GeometryFactory.
package geometry;

import org.locationtech.jts.geom.GeometryFactory;

public class Projection {
    public final GeometryFactory factory;

    public Projection() {
        this(GeoFeature.FACTORY);
    }

    public Projection(GeometryFactory factory) {
        this.factory = factory;
    }

    // A point shape at the coordinate.
    public ArcShape toArc(GeoPoint point) {
        return new ArcShape(point);
    }
}
