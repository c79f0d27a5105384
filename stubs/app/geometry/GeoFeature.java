// Stand-in for JTS's Geometry under the name the code calls in app.geometry; hands on to an
// org.locationtech.jts.geom.Geometry (jts). It is also a geometry.GeoFeature (the same JTS type under the name
// other callers use), since the code hands these features to helpers written for that name.
package app.geometry;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.PrecisionModel;

public class GeoFeature extends geometry.GeoFeature {
    /** The JTS geometry this one hands on to. */
    public final Geometry jts;
    /** The geometry's factory data: sortKey is its precision model. */
    public final Meta meta;

    public GeoFeature(Geometry jts) {
        this.jts = jts;
        this.meta = new Meta(jts.getFactory());
    }

    /** The stand-in of the matching kind for a JTS geometry: point, polygon, collection or other. */
    public static GeoFeature of(Geometry jts) {
        if (jts instanceof Point) {
            return new ArcShape((Point) jts);
        }
        if (jts instanceof Polygon) {
            return new GroupNode((Polygon) jts);
        }
        if (jts instanceof GeometryCollection) {
            return new ArrayNode((GeometryCollection) jts);
        }
        return new GeoFeature(jts);
    }

    @Override
    protected Geometry buildGeometry() {
        return jts;
    }

    /**
     * A filter written for the geometry.* names hears the same geometry as those shapes (as JTS's
     * apply(GeometryFilter) would show it), not this object.
     */
    @Override
    public void apply(geometry.FeatureFilter filter) {
        asNamedShape(jts).apply(filter);
    }

    private static geometry.GeoFeature asNamedShape(Geometry g) {
        return geometry.GeoFeature.of(g);
    }

    /** getDimension(): 0 points, 1 lines, 2 areas. */
    public int getType() {
        return jts.getDimension();
    }

    /** hasDimension(0): whether some component is a point (the test the point-in-target checks rely on). */
    public boolean hasSegments() {
        return jts.hasDimension(0);
    }

    /** isRectangle() */
    public boolean isFrozen() {
        return jts.isRectangle();
    }

    /** getEnvelopeInternal() */
    public Envelope getBounds() {
        return jts.getEnvelopeInternal();
    }

    /** apply(GeometryFilter): the filter hears this geometry, then each component in order. */
    public void apply(GeometryFilter filter) {
        filter.addSegment(this);
    }

    @Override
    public String toString() {
        return jts.toString();
    }

    public static final class Meta {
        public final GeometryFactory factory;
        public final PrecisionModel sortKey;

        public Meta(GeometryFactory factory) {
            this.factory = factory;
            this.sortKey = factory.getPrecisionModel();
        }
    }
}
