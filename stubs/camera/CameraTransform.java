// Stand-in for MapLibre's CameraUpdateFactory.CameraPositionUpdate under the name the code calls: a move to a
// target at a zoom, keeping the map's tilt and bearing.
package camera;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.u_2;

public class CameraTransform implements CameraUpdate {
    public final LatLng target;
    public final double zoom;

    public CameraTransform(LatLng target, double zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public CameraPosition a(u_2 map) {
        CameraPosition current = map.d.c();
        return new CameraPosition(target, zoom, current.tilt, current.bearing);
    }
}
