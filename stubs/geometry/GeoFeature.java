// Stand-in for JTS's Geometry under the name the code calls: the renamed shapes keep their points in the
// form the code reads, and every computation (emptiness, envelope, containment) hands on to the
// org.locationtech.jts.geom.Geometry built from them.
package geometry;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

public abstract class GeoFeature {
    public static final GeometryFactory FACTORY = new GeometryFactory();

    // Data the code attaches to the feature (JTS's user data).
    public Object userData;

    private Geometry jtsGeometry;

    // The JTS geometry with the same points.
    protected abstract Geometry buildGeometry();

    public final Geometry toGeometry() {
        if (jtsGeometry == null) {
            jtsGeometry = buildGeometry();
        }
        return jtsGeometry;
    }

    public boolean isEmpty() {
        return toGeometry().isEmpty();
    }

    // The first point (JTS's getCoordinate), or null when empty.
    public GeoPoint point() {
        return GeoPoint.of(toGeometry().getCoordinate());
    }

    // The first point (the name ComponentCoordinateExtracter-style visitors call).
    public GeoPoint getCoordinates() {
        return point();
    }

    // Members of a collection; any other feature is its own single member.
    public int getComponentCount() {
        return 1;
    }

    public GeoFeature getComponent(int index) {
        return this;
    }

    // Members of a collection by the collection's other names (JTS's getNumGeometries, getGeometryN).
    public int size() {
        return getComponentCount();
    }

    public GeoFeature get(int index) {
        return getComponent(index);
    }

    // The envelope.
    public BoundsBox box() {
        return new BoundsBox(toGeometry().getEnvelopeInternal());
    }

    public BoundsBox bounds() {
        return box();
    }

    public boolean contains(GeoFeature other) {
        return toGeometry().contains(other.toGeometry());
    }

    // Visits this feature, then the rings of a polygon and the members of a collection.
    public void apply(FeatureFilter filter) {
        filter.filter(this);
    }

    // Visits this feature, then the members of a collection.
    public void applyComponents(ComponentFilter filter) {
        filter.filterComponent(this);
    }

    // The renamed shape for a JTS geometry (as a JTS operation returns it).
    public static GeoFeature of(Geometry geometry) {
        if (geometry instanceof Point) {
            return new ArcShape(GeoPoint.of(geometry.getCoordinate()));
        }
        if (geometry instanceof LinearRing) {
            return new LayoutInfo(sequenceOf((LineString) geometry));
        }
        if (geometry instanceof LineString) {
            return new LineShape(sequenceOf((LineString) geometry));
        }
        if (geometry instanceof Polygon) {
            Polygon polygon = (Polygon) geometry;
            LayoutInfo[] holes = new LayoutInfo[polygon.getNumInteriorRing()];
            for (int i = 0; i < holes.length; i++) {
                holes[i] = new LayoutInfo(sequenceOf(polygon.getInteriorRingN(i)));
            }
            return new GroupNode(new LayoutInfo(sequenceOf(polygon.getExteriorRing())), holes);
        }
        if (geometry instanceof GeometryCollection) {
            GeoFeature[] children = new GeoFeature[geometry.getNumGeometries()];
            for (int i = 0; i < children.length; i++) {
                children[i] = of(geometry.getGeometryN(i));
            }
            return new ArrayNode(children);
        }
        throw new IllegalArgumentException("Unsupported geometry " + geometry.getGeometryType());
    }

    private static PointSequence sequenceOf(LineString line) {
        Coordinate[] coordinates = line.getCoordinates();
        GeoPoint[] points = new GeoPoint[coordinates.length];
        for (int i = 0; i < coordinates.length; i++) {
            points[i] = GeoPoint.of(coordinates[i]);
        }
        return new PointSequence(points);
    }
}
