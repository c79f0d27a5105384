// Stand-in for JTS's MonotoneChainBuilder under the name the code calls; hands on to
// org.locationtech.jts.index.chain.MonotoneChainBuilder and wraps each chain as a Marker.
package app.util;

import app.geo.GeoPoint;
import app.marker.Marker;

import org.locationtech.jts.index.chain.MonotoneChain;
import org.locationtech.jts.index.chain.MonotoneChainBuilder;

import java.util.ArrayList;

public final class SegmentLookup {
    private SegmentLookup() {
    }

    /** The monotone chains of the points, each carrying context. */
    public static ArrayList find(GeoPoint[] points, Object context) {
        ArrayList markers = new ArrayList();
        for (Object chain : MonotoneChainBuilder.getChains(points, context)) {
            markers.add(new Marker((MonotoneChain) chain));
        }
        return markers;
    }
}
