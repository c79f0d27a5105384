// Stand-in for JTS's PointLocator under the name the code calls; hands on to org.locationtech.jts.algorithm.PointLocator.
package app.match;

import app.geometry.GeoFeature;
import app.geometry.GeoPoint;

import org.locationtech.jts.algorithm.PointLocator;

public class PointMatcher {
    private final PointLocator locator = new PointLocator();

    /** locate: 0 interior, 1 boundary, 2 exterior (JTS Location). */
    public int match(GeoPoint p, GeoFeature geometry) {
        return locator.locate(p, geometry.jts);
    }
}
