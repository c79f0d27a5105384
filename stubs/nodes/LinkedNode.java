// Stand-in for JTS relate's RelateNode under the name the code calls: a graph node.
package nodes;

import geom.Coordinate;
import graph.GraphNode;

public class LinkedNode extends GraphNode {
    public LinkedNode(Coordinate coordinate) {
        super(coordinate);
    }
}
