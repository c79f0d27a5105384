// Stand-in for JTS geomgraph's GeometryGraph under the name the code calls: the geometry, its edges
// and its node map.
package graph;

import geom.Geometry;
import java.util.ArrayList;

public class GeometryGraph {
    public final Geometry geometry;
    public final ArrayList<GraphEdge> edges = new ArrayList<>();
    public final Object nodes;

    public GeometryGraph(Geometry geometry, Object nodes) {
        this.geometry = geometry;
        this.nodes = nodes;
    }
}
