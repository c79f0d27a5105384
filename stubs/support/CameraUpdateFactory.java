// Stand-in for MapLibre's CameraUpdateFactory under the name the code calls.
package support;

import camera.CameraTransform;
import org.maplibre.android.geometry.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraTransform newLatLngZoom(LatLng target, double zoom) {
        return new CameraTransform(target, zoom);
    }
}
