// Stand-in for JTS's CoordinateArrays under the name the code calls; hands on to org.locationtech.jts.geom.CoordinateArrays.
package geometry;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.CoordinateArrays;

public final class GeometryUtils {
    private GeometryUtils() {
    }

    // Reverses the points in place.
    public static void reverse(GeoPoint[] points) {
        CoordinateArrays.reverse(points);
    }

    // The point shapes of a feature (JTS's PointExtracter.getPoints), for LocationForwarder's
    // point stage (see the report: it calls app.tasks.PointCollection.asList under the app.geometry names).
    public static List<ArcShape> points(GeoFeature feature) {
        List<ArcShape> points = new ArrayList<>();
        feature.applyComponents(new ComponentFilter() {
            @Override
            public void filterComponent(GeoFeature geoFeature) {
                if (geoFeature instanceof ArcShape) {
                    points.add((ArcShape) geoFeature);
                }
            }
        });
        return points;
    }
}
