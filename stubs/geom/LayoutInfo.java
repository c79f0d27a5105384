// Stand-in for JTS's LinearRing (a closed line) under the name the code calls; hands on to
// org.locationtech.jts.geom.LinearRing.
package geom;

import org.locationtech.jts.geom.Geometry;

public class LayoutInfo extends LineShape {
    public LayoutInfo(PointSequence sequence) {
        super(sequence);
    }

    @Override
    protected Geometry buildGeometry() {
        return FACTORY.createLinearRing(sequence);
    }
}
