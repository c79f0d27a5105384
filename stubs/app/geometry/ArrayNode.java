// Stand-in for JTS's GeometryCollection under the name the code calls in app.geometry; hands on to an
// org.locationtech.jts.geom.GeometryCollection.
package app.geometry;

import org.locationtech.jts.geom.GeometryCollection;

public class ArrayNode extends GeoFeature {
    public ArrayNode(GeometryCollection collection) {
        super(collection);
    }

    public int size() {
        return jts.getNumGeometries();
    }

    public GeoFeature get(int index) {
        return GeoFeature.of(jts.getGeometryN(index));
    }

    /** The filter hears the collection, then each part (and its parts) in order, as JTS does. */
    @Override
    public void apply(GeometryFilter filter) {
        filter.addSegment(this);
        for (int i = 0; i < size(); i++) {
            get(i).apply(filter);
        }
    }
}
