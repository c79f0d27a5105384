// Stand-in for a JTS point set under the name the code calls: points (a GeoPoint array) and how many are used.
package app.space;

import app.geo.GeoPoint;

public class Space {
    public Object points;
    public int count;

    public Space() {
        this.points = new GeoPoint[0];
    }

    public Space(GeoPoint[] points) {
        this.points = points;
        this.count = points.length;
    }
}
