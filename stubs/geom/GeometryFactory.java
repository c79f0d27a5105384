// Stand-in for JTS's GeometryFactory under the name the code calls; hands on to
// org.locationtech.jts.geom.GeometryFactory and wraps what it builds in the called geometry names.
package geom;

public class GeometryFactory {
    public final org.locationtech.jts.geom.GeometryFactory jts;

    public GeometryFactory() {
        this(new org.locationtech.jts.geom.GeometryFactory());
    }

    public GeometryFactory(org.locationtech.jts.geom.GeometryFactory jts) {
        this.jts = jts;
    }

    public Point createPoint(Coordinate coordinate) {
        return new Point(jts.createPoint(coordinate), this);
    }

    public MultiPoint createMultiPoint(Coordinate[] coordinates) {
        return new MultiPoint(this, jts.createMultiPointFromCoords(coordinates));
    }

    /** A JTS geometry under the called name of its kind. */
    public Geometry wrap(org.locationtech.jts.geom.Geometry g) {
        if (g instanceof org.locationtech.jts.geom.Point) {
            return new Point((org.locationtech.jts.geom.Point) g, this);
        }
        if (g instanceof org.locationtech.jts.geom.LineString) {
            return new LineString((org.locationtech.jts.geom.LineString) g, this);
        }
        if (g instanceof org.locationtech.jts.geom.MultiPoint) {
            return new MultiPoint(this, (org.locationtech.jts.geom.MultiPoint) g);
        }
        if (g instanceof org.locationtech.jts.geom.MultiLineString) {
            return new MultiLineString((org.locationtech.jts.geom.MultiLineString) g, this);
        }
        if (g instanceof org.locationtech.jts.geom.GeometryCollection) {
            return new GeometryCollection((org.locationtech.jts.geom.GeometryCollection) g, this);
        }
        return new Geometry(g, this);
    }
}
