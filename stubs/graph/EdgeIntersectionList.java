// Stand-in for JTS geomgraph's EdgeIntersectionList under the name the code calls: the
// intersections of one edge, sorted by segment index and distance.
package graph;

import geom.Coordinate;
import java.util.TreeMap;

public class EdgeIntersectionList {
    public final TreeMap<String, EdgeIntersection> nodeMap = new TreeMap<>();

    public EdgeIntersection add(Coordinate coordinate, int segmentIndex, double distance) {
        String key = String.format(java.util.Locale.ROOT, "%010d:%020.10f", segmentIndex, distance);
        EdgeIntersection found = nodeMap.get(key);
        if (found == null) {
            found = new EdgeIntersection(coordinate, segmentIndex, distance);
            nodeMap.put(key, found);
        }
        return found;
    }
}
