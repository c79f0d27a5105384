// Stand-in for JTS's SegmentString (as the monotone-chain sweep reads it) under the name the code calls: the
// points, the caller's data, and the chain index built once on first use.
package app.geometry.noding;

import app.camera.ReferralStore;
import app.geometry.GeoPoint;

public class PathSegments {
    public final GeoPoint[] points;
    public final Object data;
    /** The monotone chain starts, cached by the sweep. */
    public ReferralStore chainIndex;

    public PathSegments(GeoPoint[] points, Object data) {
        this.points = points;
        this.data = data;
    }

    public int size() {
        return points.length;
    }
}
