// Stand-in for a JTS point holder under the name the code calls: a candidate's point.
package app.route;

import app.geo.GeoPoint;

public class Candidate {
    public GeoPoint point;

    public Candidate() {
    }

    public Candidate(GeoPoint point) {
        this.point = point;
    }
}
