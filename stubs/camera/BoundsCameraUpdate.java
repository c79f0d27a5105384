// Stand-in for MapLibre's CameraUpdateFactory.CameraBoundsUpdate under the second name the code calls it by.
package camera;

import org.maplibre.android.geometry.LatLngBounds;

public class BoundsCameraUpdate extends CameraBoundsUpdate {
    public BoundsCameraUpdate(LatLngBounds bounds, int left, int top, int right, int bottom) {
        super(bounds, left, top, right, bottom);
    }
}
