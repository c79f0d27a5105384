// Stand-in for JTS's LineString under the name the code calls; hands on to org.locationtech.jts.geom.LineString.
package geometry;

import org.locationtech.jts.geom.Geometry;

public class LineShape extends GeoFeature {
    public final PointSequence geometry;

    public LineShape(PointSequence geometry) {
        this.geometry = geometry;
    }

    @Override
    protected Geometry buildGeometry() {
        return FACTORY.createLineString(geometry);
    }

    @Override
    public boolean isEmpty() {
        return geometry.points.length == 0;
    }

    @Override
    public GeoPoint point() {
        return isEmpty() ? null : geometry.points[0];
    }
}
