// Stand-in for JTS's LineString under the name the code calls; hands on to org.locationtech.jts.geom.LineString.
package geom;

import org.locationtech.jts.geom.Geometry;

public class LineShape extends GeoFeature {
    public final PointSequence sequence;

    public LineShape(PointSequence sequence) {
        this.sequence = sequence;
    }

    @Override
    protected Geometry buildGeometry() {
        return FACTORY.createLineString(sequence);
    }

    @Override
    public boolean isEmpty() {
        return sequence.coordinates.length == 0;
    }
}
