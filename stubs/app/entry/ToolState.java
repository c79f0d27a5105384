// Stand-in for JTS's RectangleIntersects under the name the code calls; hands on to
// org.locationtech.jts.operation.predicate.RectangleIntersects.
package app.entry;

import app.geometry.GeoFeature;
import app.geometry.GroupNode;

import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.operation.predicate.RectangleIntersects;

public final class ToolState {
    private ToolState() {
    }

    /** Whether the rectangle polygon intersects the geometry. */
    public static boolean isCompatible(GroupNode rectangle, GeoFeature other) {
        return RectangleIntersects.intersects((Polygon) rectangle.jts, other.jts);
    }
}
