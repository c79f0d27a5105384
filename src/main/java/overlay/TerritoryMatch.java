package overlay;

import app.overlay.EdgeSegment;

import geometry.ArrayNode;
import geometry.BoundsBox;
import geometry.GeoFeature;
import geometry.GeoPoint;
import geometry.GroupNode;
import geometry.LayoutInfo;
import geometry.PointSequence;
import geometry.Projection;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.index.strtree.STRtree;
import org.locationtech.jts.operation.union.UnaryUnionOp;

/**
 * The selected territories as shapes, for the monitor and the areas map. Coordinates stay in
 * degrees (x longitude, y latitude): locator and projection only turn a point into a point shape.
 * layer and area are one collection holding a shape per territory in the order given, boundary is
 * their union and index finds ring edges by box.
 */
public class TerritoryMatch {
    public static final Projection locator = new Projection();
    public static final Projection projection = locator;

    public final GeoFeature layer;
    public final GeoFeature area;
    public final GeoFeature boundary;
    public final EdgeIndex index;

    /**
     * Each territory is a list of polygons, each polygon a list of rings (outer ring first), each
     * ring a flat [lon0, lat0, lon1, lat1, ...] array.
     */
    public TerritoryMatch(List<double[][][]> territories) {
        ArrayList<GeoFeature> shapes = new ArrayList<>();
        ArrayList<Geometry> geometries = new ArrayList<>();
        ArrayList<GeoFeature> allPolygons = new ArrayList<>();
        EdgeIndex edges = new EdgeIndex();
        for (double[][][] territory : territories) {
            ArrayList<GeoFeature> polygons = new ArrayList<>();
            for (double[][] polygon : territory) {
                if (polygon.length == 0) {
                    continue;
                }
                LayoutInfo[] holes = new LayoutInfo[polygon.length - 1];
                for (int ring = 1; ring < polygon.length; ring++) {
                    holes[ring - 1] = toRing(polygon[ring]);
                }
                polygons.add(new GroupNode(toRing(polygon[0]), holes));
                for (double[] ring : polygon) {
                    edges.addRing(ring);
                }
            }
            GeoFeature shape = polygons.size() == 1
                ? polygons.get(0)
                : new ArrayNode(polygons.toArray(new GeoFeature[0]));
            shapes.add(shape);
            allPolygons.addAll(polygons);
            geometries.add(shape.toGeometry());
        }
        this.layer = new ArrayNode(shapes.toArray(new GeoFeature[0]));
        this.area = this.layer;
        Geometry union;
        try {
            union = geometries.isEmpty() ? null : UnaryUnionOp.union(geometries);
        } catch (RuntimeException invalidShapes) {
            // Rings that cross themselves cannot be merged; the polygons are then tested as one
            // unmerged collection.
            union = null;
        }
        this.boundary = union == null
            ? new ArrayNode(allPolygons.toArray(new GeoFeature[0]))
            : GeoFeature.of(union);
        this.index = edges;
    }

    // A flat ring as a closed ring shape; the first point is repeated at the end when missing.
    public static LayoutInfo toRing(double[] flat) {
        int count = flat.length / 2;
        boolean closed = count > 0 && flat[0] == flat[(count - 1) * 2] && flat[1] == flat[(count - 1) * 2 + 1];
        GeoPoint[] points = new GeoPoint[closed || count == 0 ? count : count + 1];
        for (int index = 0; index < count; index++) {
            points[index] = new GeoPoint(flat[index * 2], flat[index * 2 + 1]);
        }
        if (!closed && count > 0) {
            points[count] = points[0];
        }
        return new LayoutInfo(new PointSequence(points));
    }

    /**
     * Ring edges by box. Edges join consecutive points of each ring.
     */
    public static final class EdgeIndex {
        private final STRtree tree = new STRtree();
        private int size;

        public void addRing(double[] ring) {
            for (int index = 0; index + 3 < ring.length; index += 2) {
                EdgeSegment edge = new EdgeSegment(ring[index], ring[index + 1], ring[index + 2], ring[index + 3]);
                tree.insert(new Envelope(edge.lon1, edge.lon2, edge.lat1, edge.lat2), edge);
                size++;
            }
        }

        public int size() {
            return size;
        }

        // The edges whose boxes meet the given box.
        @SuppressWarnings("unchecked")
        public List<EdgeSegment> query(BoundsBox box) {
            return new ArrayList<>((List<EdgeSegment>) tree.query(box));
        }
    }
}
