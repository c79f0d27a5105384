// Stand-in for JTS's LinearRing (a closed line) under the name the code calls; hands on to
// org.locationtech.jts.geom.LinearRing.
package geometry;

import org.locationtech.jts.geom.Geometry;

public class LayoutInfo extends LineShape {
    public final PointSequence points;

    public LayoutInfo(PointSequence points) {
        super(points);
        this.points = points;
    }

    @Override
    protected Geometry buildGeometry() {
        return FACTORY.createLinearRing(points);
    }
}
