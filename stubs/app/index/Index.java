// Stand-in for JTS's SpatialIndex as the noders use it under the name the code calls; hands on to
// org.locationtech.jts.index.hprtree.HPRtree.
package app.index;

import app.geo.BoundsBox;

import org.locationtech.jts.index.hprtree.HPRtree;

public class Index {
    public final HPRtree tree = new HPRtree();

    public void insert(BoundsBox bounds, Object item) {
        tree.insert(bounds, item);
    }
}
