// Stand-in for JTS's MultiLineString under the name the code calls: a collection of LineShape parts; hands on to
// org.locationtech.jts.geom.MultiLineString.
package geom;

public class PolygonShape extends ArrayNode {
    public PolygonShape(LineShape[] parts) {
        super(parts);
    }
}
