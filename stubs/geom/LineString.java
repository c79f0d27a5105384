// Stand-in for JTS's LineString under the name the code calls; wraps org.locationtech.jts.geom.LineString.
package geom;

public class LineString extends Geometry {
    public final Coordinates points;

    public LineString(org.locationtech.jts.geom.LineString jts, GeometryFactory factory) {
        super(jts, factory);
        points = new Coordinates(Coordinate.of(jts.getCoordinates()));
    }

    public Coordinates getPoints() {
        return points;
    }

    public boolean isClosed() {
        return ((org.locationtech.jts.geom.LineString) jts).isClosed();
    }

    public Coordinate coordinateAt(int index) {
        return points.coordinates[index];
    }
}
