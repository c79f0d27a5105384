// Stand-in for JTS's MultiPolygon under the name the code calls: a collection of GroupNode parts; hands on to
// org.locationtech.jts.geom.MultiPolygon.
package geom;

public class EllipseShape extends ArrayNode {
    public EllipseShape(GroupNode[] parts) {
        super(parts);
    }
}
