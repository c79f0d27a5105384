// Stand-in for JTS's IndexedPointInAreaLocator under the name the code calls; hands on to
// org.locationtech.jts.algorithm.locate.IndexedPointInAreaLocator.
package app.request;

import app.geometry.GeoFeature;
import app.geometry.GeoPoint;

import org.locationtech.jts.algorithm.locate.IndexedPointInAreaLocator;

public class OcrRequest {
    private final IndexedPointInAreaLocator locator;

    public OcrRequest(GeoFeature area) {
        this.locator = new IndexedPointInAreaLocator(area.jts);
    }

    /** locate: 0 interior, 1 boundary, 2 exterior (JTS Location). */
    public int evaluate(GeoPoint p) {
        return locator.locate(p);
    }
}
