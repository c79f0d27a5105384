// Stand-in for JTS's Polygon under the name the code calls in app.geometry; hands on to an org.locationtech.jts.geom.Polygon.
package app.geometry;

import org.locationtech.jts.geom.Polygon;

public class GroupNode extends GeoFeature implements GeoElement {
    public GroupNode(Polygon polygon) {
        super(polygon);
    }

    public Polygon polygon() {
        return (Polygon) jts;
    }
}
