// Stand-in for JTS's GeometryLocation (a location on a geometry: the geometry, a segment index and a point)
// under the name the code calls, as JTS's ConnectedElementLocationFilter builds it.
package segments;

import geometry.GeoFeature;
import geometry.GeoPoint;

public class FeatureSegment {
    public final GeoFeature feature;
    public final int segmentIndex;
    public final GeoPoint point;

    public FeatureSegment(GeoFeature feature, int segmentIndex, GeoPoint point) {
        this.feature = feature;
        this.segmentIndex = segmentIndex;
        this.point = point;
    }

    @Override
    public String toString() {
        return feature.getClass().getSimpleName() + "[" + segmentIndex + "]-" + point;
    }
}
