// Stand-in for JTS's LinearRing under the name the code calls; extends org.locationtech.jts.geom.LinearRing.
package ui.model;

import org.locationtech.jts.geom.CoordinateSequence;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LinearRing;

public class LayoutInfo extends LinearRing {
    public LayoutInfo(CoordinateSequence points, GeometryFactory factory) {
        super(points, factory);
    }
}
