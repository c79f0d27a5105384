// Stand-in for JTS's BufferInputLineSimplifier under the name the code calls; hands on to
// org.locationtech.jts.operation.buffer.BufferInputLineSimplifier.
package offset;

import geom.GeoPoint;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.operation.buffer.BufferInputLineSimplifier;

public final class LineSimplifier {
    private LineSimplifier() {
    }

    /** A positive tolerance simplifies the left side of the line, a negative one the right side. */
    public static GeoPoint[] simplify(GeoPoint[] points, double tolerance) {
        Coordinate[] simplified = BufferInputLineSimplifier.simplify(points, tolerance);
        GeoPoint[] result = new GeoPoint[simplified.length];
        for (int i = 0; i < simplified.length; i++) {
            result[i] = GeoPoint.of(simplified[i]);
        }
        return result;
    }
}
