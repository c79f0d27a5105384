// Stand-in for JTS's LineIntersector (as the graph operations set it up) under the name the code calls: key is
// the precision model the computation uses.
package app.match;

import org.locationtech.jts.algorithm.LineIntersector;
import org.locationtech.jts.algorithm.RobustLineIntersector;
import org.locationtech.jts.geom.PrecisionModel;

public class KeyHolder {
    public final int kind;
    public PrecisionModel key;

    public KeyHolder(int kind) {
        this.kind = kind;
    }

    /** A JTS line intersector working in this precision model. */
    public LineIntersector intersector() {
        LineIntersector li = new RobustLineIntersector();
        if (key != null) {
            li.setPrecisionModel(key);
        }
        return li;
    }
}
