// Stand-in for JTS geomgraph's Node under the name the code calls.
package graph;

import geom.Coordinate;

public class GraphNode extends NodeEntry {
    public GraphNode(Coordinate coordinate) {
        super(coordinate);
    }
}
