// Stand-in for JTS geomgraph's EdgeIntersection under the name the code calls.
package graph;

import geom.Coordinate;

public class EdgeIntersection {
    public final Coordinate coordinate;
    public final int segmentIndex;
    public final double distance;

    public EdgeIntersection(Coordinate coordinate, int segmentIndex, double distance) {
        this.coordinate = coordinate;
        this.segmentIndex = segmentIndex;
        this.distance = distance;
    }
}
