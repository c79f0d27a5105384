// Stand-in for JTS's Geometry under the name the code calls in app.geo; hands on to an org.locationtech.jts.geom.Geometry.
package app.geo;

import org.locationtech.jts.geom.Geometry;

public class GeoFeature {
    /** The JTS geometry this one hands on to. */
    public final Geometry geometry;

    public GeoFeature(Geometry geometry) {
        this.geometry = geometry;
    }

    public BoundsBox getBounds() {
        return new BoundsBox(geometry.getEnvelopeInternal());
    }

    public boolean isEmpty() {
        return geometry.isEmpty();
    }

    @Override
    public String toString() {
        return geometry.toString();
    }
}
