// Stand-in for JTS's IndexedPointInAreaLocator under the name the code calls; extends
// org.locationtech.jts.algorithm.locate.IndexedPointInAreaLocator for the called geometry name.
package locate;

import geom.Coordinate;
import geom.Geometry;
import org.locationtech.jts.algorithm.locate.IndexedPointInAreaLocator;

public class IndexedLocator extends IndexedPointInAreaLocator {
    public IndexedLocator(Geometry geometry) {
        super(geometry.jts);
    }

    public int locate(Coordinate p) {
        return super.locate(p);
    }
}
