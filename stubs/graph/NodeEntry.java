// Stand-in for JTS geomgraph's GraphComponent/Node base under the name the code calls: a point and its label.
package graph;

import geom.Coordinate;

public class NodeEntry {
    public Coordinate coordinate;
    public Label label;

    public NodeEntry(Coordinate coordinate) {
        this.coordinate = coordinate;
    }
}
