// Stand-in for MapLibre's Transform (the map's camera): keeps the camera position and the zoom limits the
// code sets; shortened names as the code calls them.
package org.maplibre.android.maps;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.geometry.LatLng;

public class Transform {
    public static final double MIN_ZOOM = 0.0d;
    public static final double MAX_ZOOM = 25.5d;

    private CameraPosition position = new CameraPosition(new LatLng(0.0d, 0.0d), 0.0d, 0.0d, 0.0d);
    public double minZoom = MIN_ZOOM;
    public double maxZoom = MAX_ZOOM;
    public int transitionsCancelled;

    // The current camera position.
    public synchronized CameraPosition c() {
        return position;
    }

    // Sets the lowest zoom (ignored outside the valid range); the camera is brought within the limits.
    public synchronized void k(double zoom) {
        if (zoom < MIN_ZOOM || zoom > MAX_ZOOM) {
            return;
        }
        minZoom = zoom;
        moveCamera(position.target, position.zoom);
    }

    // Sets the highest zoom (ignored outside the valid range); the camera is brought within the limits.
    public synchronized void j(double zoom) {
        if (zoom < MIN_ZOOM || zoom > MAX_ZOOM) {
            return;
        }
        maxZoom = zoom;
        moveCamera(position.target, position.zoom);
    }

    // Moves the camera, keeping the zoom within the limits.
    public synchronized void moveCamera(LatLng target, double zoom) {
        double clamped = Math.max(minZoom, Math.min(Math.max(minZoom, maxZoom), zoom));
        position = new CameraPosition(target, clamped, position.tilt, position.bearing);
    }

    public synchronized void moveCamera(CameraPosition next) {
        position = new CameraPosition(next.target, position.zoom, next.tilt, next.bearing);
        moveCamera(next.target, next.zoom);
    }

    // Stops any running camera animation (there is none to stop here; the call is counted).
    public synchronized void cancelTransitions() {
        transitionsCancelled++;
    }

    // Moves the camera of the given map by an update.
    public void i(u_2 map, CameraUpdate update) {
        moveCamera(update.a(map));
        map.cameraIdle();
    }
}
