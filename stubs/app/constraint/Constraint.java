// Stand-in for JTS's HotPixel under the name the code calls; hands on to
// org.locationtech.jts.noding.snapround.HotPixel. covers tests a point, crosses a segment given in
// scaled coordinates; resolved marks the pixel as a node; anchor is its (unscaled) centre.
package app.constraint;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.noding.snapround.HotPixel;

public final class Constraint {
    public final HotPixel pixel;
    public final double scale;
    public final Coordinate anchor;
    public boolean resolved;

    public Constraint(Coordinate anchor, double scale) {
        this.pixel = new HotPixel(anchor, scale);
        this.anchor = pixel.getCoordinate();
        this.scale = scale;
    }

    /** Whether the point lies in this pixel. */
    public boolean covers(Coordinate point) {
        return pixel.intersects(point);
    }

    /** Whether the segment from (x0, y0) to (x1, y1), already multiplied by scale, meets this pixel. */
    public boolean crosses(double x0, double y0, double x1, double y1) {
        return pixel.intersects(new Coordinate(x0 / scale, y0 / scale), new Coordinate(x1 / scale, y1 / scale));
    }
}
