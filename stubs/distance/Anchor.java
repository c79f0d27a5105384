// Stand-in for JTS's GeometryLocation (the geometry, the index of the segment holding the point, the point)
// under the name the code calls.
package distance;

import geometry.GeoFeature;
import geometry.GeoPoint;

public class Anchor {
    // The segment index of a point inside an area rather than on a segment.
    public static final int INSIDE_AREA = -1;

    public final GeoFeature feature;
    public final int segmentIndex;
    public final GeoPoint point;

    public Anchor(GeoFeature feature, int segmentIndex, GeoPoint point) {
        this.feature = feature;
        this.segmentIndex = segmentIndex;
        this.point = point;
    }

    // A point inside an area.
    public Anchor(GeoFeature feature, GeoPoint point) {
        this(feature, INSIDE_AREA, point);
    }

    @Override
    public String toString() {
        return feature.getClass().getSimpleName() + "[" + segmentIndex + "]-" + point;
    }
}
