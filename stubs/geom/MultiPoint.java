// Stand-in for JTS's MultiPoint under the name the code calls; wraps org.locationtech.jts.geom.MultiPoint.
package geom;

public class MultiPoint extends GeometryCollection {
    /** From points (null or none gives the empty multi-point); null parts are skipped. */
    public MultiPoint(Point[] points, GeometryFactory factory) {
        this(factory, build(points, factory));
    }

    /** Wraps a JTS multi-point (factory first, apart from the points constructor). */
    public MultiPoint(GeometryFactory factory, org.locationtech.jts.geom.MultiPoint jts) {
        super(jts, factory);
    }

    private static org.locationtech.jts.geom.MultiPoint build(Point[] points, GeometryFactory factory) {
        java.util.List<org.locationtech.jts.geom.Point> parts = new java.util.ArrayList<>();
        if (points != null) {
            for (Point p : points) {
                if (p != null) {
                    parts.add((org.locationtech.jts.geom.Point) p.jts);
                }
            }
        }
        return factory.jts.createMultiPoint(parts.toArray(new org.locationtech.jts.geom.Point[0]));
    }
}
