// Stand-in for JTS's SimplePointInAreaLocator under the name the code calls; hands on to
// org.locationtech.jts.algorithm.locate.SimplePointInAreaLocator.
package app.request;

import app.geometry.GeoFeature;
import app.geometry.GeoPoint;

import org.locationtech.jts.algorithm.locate.SimplePointInAreaLocator;

public final class ConstructorCreator {
    private ConstructorCreator() {
    }

    /** locate: 0 interior, 1 boundary, 2 exterior (JTS Location). */
    public static int evaluate(GeoPoint p, GeoFeature area) {
        return SimplePointInAreaLocator.locate(p, area.jts);
    }
}
