// Stand-in for JTS's LineIntersector under the name the code calls; extends
// org.locationtech.jts.algorithm.RobustLineIntersector, its points under the called Coordinate name.
package algorithm;

import geom.Coordinate;
import org.locationtech.jts.algorithm.RobustLineIntersector;

public class LineIntersector extends RobustLineIntersector {
    public Coordinate[] getIntersections() {
        Coordinate[] out = new Coordinate[getIntersectionNum()];
        for (int i = 0; i < out.length; i++) {
            out[i] = Coordinate.of(getIntersection(i));
        }
        return out;
    }
}
