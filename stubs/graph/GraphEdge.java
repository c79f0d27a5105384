// Stand-in for JTS geomgraph's Edge under the name the code calls.
package graph;

import geom.Coordinate;

public class GraphEdge {
    public final Coordinate[] points;
    public Label label;
    public boolean isolated = true;
    public final EdgeIntersectionList intersections = new EdgeIntersectionList();

    public GraphEdge(Coordinate[] points, Label label) {
        this.points = points;
        this.label = label;
    }
}
