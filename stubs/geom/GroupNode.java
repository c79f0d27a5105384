// Stand-in for JTS's Polygon (shell and holes) under the name the code calls; hands on to
// org.locationtech.jts.geom.Polygon.
package geom;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LinearRing;

public class GroupNode extends GeoFeature {
    public final LayoutInfo shell;
    public final LayoutInfo[] holes;

    public GroupNode(LayoutInfo shell, LayoutInfo[] holes) {
        this.shell = shell;
        this.holes = holes == null ? new LayoutInfo[0] : holes;
    }

    @Override
    protected Geometry buildGeometry() {
        LinearRing[] rings = new LinearRing[holes.length];
        for (int i = 0; i < rings.length; i++) {
            rings[i] = (LinearRing) holes[i].toGeometry();
        }
        return FACTORY.createPolygon((LinearRing) shell.toGeometry(), rings);
    }

    @Override
    public boolean isEmpty() {
        return shell.isEmpty();
    }
}
