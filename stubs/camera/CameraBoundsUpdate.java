// Stand-in for MapLibre's CameraUpdateFactory.CameraBoundsUpdate under the name the code calls: a move that
// fits bounds with padding (left, top, right, bottom) into the map view; it keeps the bounds and paddings.
package camera;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.maps.u_2;

public class CameraBoundsUpdate implements CameraUpdate {
    // View size used while the map view is not laid out yet.
    private static final int DEFAULT_VIEW_PX = 1024;

    public final LatLngBounds bounds;
    public final int[] padding;

    public CameraBoundsUpdate(LatLngBounds bounds, int left, int top, int right, int bottom) {
        this.bounds = bounds;
        this.padding = new int[]{left, top, right, bottom};
    }

    @Override
    public CameraPosition a(u_2 map) {
        CameraPosition current = map.d.c();
        LatLng center = new LatLng((bounds.getLatNorth() + bounds.getLatSouth()) / 2.0d,
                (bounds.getLonEast() + bounds.getLonWest()) / 2.0d);
        int viewWidth = map.a != null && map.a.getWidth() > 0 ? map.a.getWidth() : DEFAULT_VIEW_PX;
        int viewHeight = map.a != null && map.a.getHeight() > 0 ? map.a.getHeight() : DEFAULT_VIEW_PX;
        double width = Math.max(1, viewWidth - padding[0] - padding[2]);
        double height = Math.max(1, viewHeight - padding[1] - padding[3]);
        double lonSpan = Math.max(1e-9, Math.abs(bounds.getLonEast() - bounds.getLonWest()));
        double latSpan = Math.max(1e-9, Math.abs(mercatorY(bounds.getLatNorth()) - mercatorY(bounds.getLatSouth())));
        // Web Mercator: the world is 512 px wide at zoom 0 (MapLibre's tile size).
        double zoomX = Math.log(width * 360.0d / (512.0d * lonSpan)) / Math.log(2);
        double zoomY = Math.log(height * 360.0d / (512.0d * latSpan)) / Math.log(2);
        return new CameraPosition(center, Math.min(zoomX, zoomY), current.tilt, current.bearing);
    }

    private static double mercatorY(double latitude) {
        double radians = Math.toRadians(Math.max(-85.0511d, Math.min(85.0511d, latitude)));
        return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + radians / 2)));
    }
}
