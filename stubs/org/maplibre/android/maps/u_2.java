// Stand-in for MapLibre's MapLibreMap under the shortened names the code calls: the map's camera transform
// (d), projection (c), UI settings (b), debug flag (m), ornament offsets and camera moves (a), and its
// camera-idle and map-click listeners, told when a camera move ends and when the map view is tapped. It
// draws nothing.
package org.maplibre.android.maps;

import android.graphics.PointF;

import java.util.ArrayList;

import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.geometry.LatLng;

public class u_2 {
    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    // A tap at the given point of the map; true when the listener handled it.
    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    public final ArrayList<OnCameraIdleListener> idleListeners = new ArrayList<>();
    public final ArrayList<OnMapClickListener> clickListeners = new ArrayList<>();
    public final F_2 a;
    public final M_2 b;
    public final H_2 c;
    public final Transform d;
    public boolean m;
    public int ornamentLeft;
    public int ornamentBottom;

    public u_2(F_2 mapView) {
        this.a = mapView;
        this.b = new M_2();
        this.d = new Transform();
        this.c = new H_2(mapView, d);
    }

    // Stops a running camera transition before the camera is moved.
    public void c() {
        d.cancelTransitions();
    }

    // Moves the ornaments (logo and attribution) to the given left and bottom offsets.
    public void e(int left, int bottom) {
        ornamentLeft = left;
        ornamentBottom = bottom;
        b.i[0] = left;
        b.i[3] = bottom;
        b.g[3] = bottom;
    }

    // Moves the camera at once by the given update.
    public void a(CameraUpdate update) {
        d.cancelTransitions();
        d.moveCamera(update.a(this));
        cameraIdle();
    }

    public void addOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListeners.add(listener);
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        clickListeners.add(listener);
    }

    // A camera move has ended.
    void cameraIdle() {
        for (OnCameraIdleListener listener : new ArrayList<>(idleListeners)) {
            listener.onCameraIdle();
        }
    }

    // A tap at a point of the map view: its LatLng goes to the click listeners until one handles it.
    void click(PointF point) {
        LatLng at = c.b(point);
        for (OnMapClickListener listener : new ArrayList<>(clickListeners)) {
            if (listener.onMapClick(at)) {
                return;
            }
        }
    }
}
