// Stand-in for JTS's Envelope under the name the code calls; extends org.locationtech.jts.geom.Envelope
// (distance, contains and the static segment-box intersects are JTS's) and exposes its sides by name.
package geometry;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;

public class BoundsBox extends Envelope {
    public final double minLng;
    public final double minLat;
    public final double maxLng;
    public final double maxLat;

    // Arguments in the order min x, max x, min y, max y (either order on each axis).
    public BoundsBox(double x1, double x2, double y1, double y2) {
        super(x1, x2, y1, y2);
        this.minLng = getMinX();
        this.maxLng = getMaxX();
        this.minLat = getMinY();
        this.maxLat = getMaxY();
    }

    // The box spanned by two points.
    public BoundsBox(Coordinate p1, Coordinate p2) {
        this(p1.x, p2.x, p1.y, p2.y);
    }

    // A copy of a JTS envelope.
    public BoundsBox(Envelope envelope) {
        super(envelope);
        this.minLng = getMinX();
        this.maxLng = getMaxX();
        this.minLat = getMinY();
        this.maxLat = getMaxY();
    }
}
