// Stand-in for JTS's MultiPoint under the name the code calls: a collection of ArcShape parts; hands on to
// org.locationtech.jts.geom.MultiPoint.
package geom;

public class CurveShape extends ArrayNode {
    public CurveShape(ArcShape[] parts) {
        super(parts);
    }
}
