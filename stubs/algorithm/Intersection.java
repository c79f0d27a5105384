// Stand-in for JTS's RobustLineIntersector under the name the code calls; hands on to
// org.locationtech.jts.algorithm.RobustLineIntersector (result: the intersection points).
package algorithm;

import geometry.GeoPoint;

import org.locationtech.jts.algorithm.RobustLineIntersector;
import org.locationtech.jts.geom.Coordinate;

public class Intersection {
    public final int kind;
    /** The intersection points of the last computation (a GeoPoint array, empty when none). */
    public Object result = new GeoPoint[0];
    private final RobustLineIntersector intersector = new RobustLineIntersector();

    public Intersection(int kind) {
        this.kind = kind;
    }

    public void computeIntersection(Coordinate p1, Coordinate p2, Coordinate q1, Coordinate q2) {
        intersector.computeIntersection(p1, p2, q1, q2);
        GeoPoint[] points = new GeoPoint[intersector.getIntersectionNum()];
        for (int i = 0; i < points.length; i++) {
            points[i] = GeoPoint.of(intersector.getIntersection(i));
        }
        this.result = points;
    }

    public boolean hasIntersection() {
        return intersector.hasIntersection();
    }

    public boolean isProper() {
        return intersector.isProper();
    }
}
