// Stand-in for JTS's NodedSegmentString under the name the code calls: the points of one offset curve
// and the label (StrokeStyle) of the area edge it came from.
package overlay;

import geom.GeoPoint;
import style.StrokeStyle;

public final class OverlayRegion {
    public final GeoPoint[] points;
    public final StrokeStyle label;

    public OverlayRegion(GeoPoint[] points, StrokeStyle label) {
        this.points = points;
        this.label = label;
    }

    public int size() {
        return this.points.length;
    }

    public GeoPoint getCoordinate(int index) {
        return this.points[index];
    }

    public boolean isClosed() {
        return this.points.length > 1 && this.points[0].equals2D(this.points[this.points.length - 1]);
    }
}
