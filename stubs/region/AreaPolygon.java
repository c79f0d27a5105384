// Stand-in for MapLibre's VisibleRegion under the name the code calls: the four corners of the map view and
// the bounds that hold them.
package region;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;

public class AreaPolygon {
    public final LatLng farLeft;
    public final LatLng farRight;
    public final LatLng nearLeft;
    public final LatLng nearRight;
    public final LatLngBounds bounds;

    public AreaPolygon(LatLng farLeft, LatLng farRight, LatLng nearLeft, LatLng nearRight, LatLngBounds bounds) {
        this.farLeft = farLeft;
        this.farRight = farRight;
        this.nearLeft = nearLeft;
        this.nearRight = nearRight;
        this.bounds = bounds;
    }
}
