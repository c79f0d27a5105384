// Stand-in for JTS's Envelope under the name the code calls in app.geo; extends org.locationtech.jts.geom.Envelope.
package app.geo;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;

public class BoundsBox extends Envelope {
    public BoundsBox() {
        super();
    }

    public BoundsBox(double x1, double x2, double y1, double y2) {
        super(x1, x2, y1, y2);
    }

    public BoundsBox(Coordinate p1, Coordinate p2) {
        super(p1, p2);
    }

    public BoundsBox(Envelope env) {
        super(env);
    }

    /** intersects(other) */
    public boolean overlaps(BoundsBox other) {
        return intersects(other);
    }
}
