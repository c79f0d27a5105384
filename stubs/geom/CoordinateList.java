// Stand-in for JTS's CoordinateList under the name the code calls; extends org.locationtech.jts.geom.CoordinateList.
package geom;

public class CoordinateList extends org.locationtech.jts.geom.CoordinateList {
    public CoordinateList() {
        super();
    }
}
