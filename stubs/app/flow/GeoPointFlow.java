// Stand-in for a sequence of geometry points begun at one point (the JTS-backed geometry code's
// coordinate run) under the name the code calls: it keeps its first point, the run it continues (or
// null) and the points added after it, in order.
package app.flow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.geo.GeoPoint;

public class GeoPointFlow {
    public final GeoPoint origin;
    public final GeoPointFlow parent;
    private final ArrayList points = new ArrayList();

    public GeoPointFlow(GeoPoint origin, GeoPointFlow parent) {
        this.origin = origin;
        this.parent = parent;
        if (origin != null) {
            points.add(origin);
        }
    }

    public synchronized void add(GeoPoint point) {
        points.add(point);
    }

    /** The points of the run it continues, then its own. */
    public List getPoints() {
        ArrayList all = new ArrayList();
        if (parent != null) {
            all.addAll(parent.getPoints());
        }
        synchronized (this) {
            all.addAll(points);
        }
        return Collections.unmodifiableList(all);
    }
}
