// Stand-in under one called name for two merged library pieces: CameraX's quality selector
// (kept as a value) and JTS geomgraph's NodeMap (addNode / nodeIterator over nodes sorted by point).
package base;

public class StreamSpecsCalculator {
    public final java.util.TreeMap<geom.Coordinate, graph.GraphNode> nodeMap = new java.util.TreeMap<>();

    public graph.GraphNode addNode(geom.Coordinate coordinate) {
        graph.GraphNode node = nodeMap.get(coordinate);
        if (node == null) {
            node = new nodes.LinkedNode(coordinate);
            nodeMap.put(coordinate, node);
        }
        return node;
    }

    public java.util.Iterator<graph.GraphNode> nodeIterator() {
        return nodeMap.values().iterator();
    }
}
