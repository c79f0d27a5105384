// Stand-in for JTS's Geometry under the name the code calls; hands on to the org.locationtech.jts.geom
// geometry it wraps.
package geom;

public class Geometry {
    public final org.locationtech.jts.geom.Geometry jts;
    private final GeometryFactory factory;

    public Geometry(org.locationtech.jts.geom.Geometry jts, GeometryFactory factory) {
        this.jts = jts;
        this.factory = factory != null ? factory : new GeometryFactory(jts.getFactory());
    }

    public GeometryFactory getFactory() {
        return factory;
    }

    public int dimension() {
        return jts.getDimension();
    }

    public boolean isEmpty() {
        return jts.isEmpty();
    }

    public Geometry boundary() {
        return factory.wrap(jts.getBoundary());
    }

    public int boundaryDimension() {
        return jts.getBoundaryDimension();
    }

    @Override
    public String toString() {
        return jts.toString();
    }
}
