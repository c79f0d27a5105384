// Stand-in for JTS's Coordinate under the name the code calls; extends org.locationtech.jts.geom.Coordinate.
package ui.model;

import org.locationtech.jts.geom.Coordinate;

public class GeoPoint extends Coordinate {
    public GeoPoint(double x, double y) {
        super(x, y);
    }
}
