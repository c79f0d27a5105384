// Stand-in for JTS's geomgraph DirectedEdge under the name the code calls: one direction of an edge,
// whose polyline holds the edge's points in order.
package app.route;

import app.geo.GeoPoint;

public class Route {
    /** The edge the directed edge runs along (JTS's geomgraph Edge), with its points. */
    public static final class Polyline {
        public final GeoPoint[] points;

        public Polyline(GeoPoint[] points) {
            this.points = points;
        }
    }

    public final Polyline polyline;

    public Route(Polyline polyline) {
        this.polyline = polyline;
    }

    public Route(GeoPoint[] points) {
        this(new Polyline(points));
    }
}
