// Stand-in for JTS's MonotoneChainOverlapAction under the name the code calls: hears each pair of segments
// whose monotone chains overlap.
package app.geometry.sweep;

import app.geometry.noding.PathSegments;

public interface OverlapAction {
    /** Segment index0 of path0 and segment index1 of path1 may intersect. */
    void overlap(PathSegments path0, int index0, PathSegments path1, int index1);
}
