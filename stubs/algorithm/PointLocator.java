// Stand-in for JTS's PointLocator under the name the code calls; extends
// org.locationtech.jts.algorithm.PointLocator for the called geometry name.
package algorithm;

import geom.Coordinate;
import geom.Geometry;

public class PointLocator extends org.locationtech.jts.algorithm.PointLocator {
    public int locate(Coordinate p, Geometry geometry) {
        return locate(p, geometry.jts);
    }
}
