// Stand-in for the copy step the shrinker outlined under this name: a copy of an edge segment with new start and
// end points (its side, kind, group, index, feature, mark and middle point kept).
package app.support;

import app.geo.GeoPoint;
import app.segment.EdgeSegment;

public final class SegmentCopier {
    private SegmentCopier() {
    }

    public static Object copy(Object base, Object start, Object end) {
        EdgeSegment segment = (EdgeSegment) base;
        return new EdgeSegment(segment.sideA, segment.kind, segment.group, segment.index, segment.feature, segment.marked,
                (GeoPoint) start, segment.middle, (GeoPoint) end);
    }
}
