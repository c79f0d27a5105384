// Stand-in for JTS's Point under the name the code calls; wraps org.locationtech.jts.geom.Point.
package geom;

public class Point extends Geometry {
    public Point(org.locationtech.jts.geom.Point jts, GeometryFactory factory) {
        super(jts, factory);
    }

    public Coordinate getCoordinate() {
        return Coordinate.of(jts.getCoordinate());
    }
}
