// Stand-in for MapLibre's MapView under the shortened names the code calls. It draws nothing: it creates its
// map (T) once the main looper runs, then calls the map-ready callbacks queued in Q; it keeps the saved state
// handed to it (j0), its renderer (a0), started flag (k0), attribution listener (V) and gesture detector (h0);
// a tap (a touch that ends where it began) goes to the map's click listeners.
package org.maplibre.android.maps;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;

import org.maplibre.android.MapLibre;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.maps.renderer.MapRenderer;

public class F_2 extends FrameLayout {
    // The map-ready callbacks waiting for the map.
    public static final class ReadyCallbacks {
        public final ArrayList<OnMapReadyCallback> a = new ArrayList<>();
    }

    // The gesture detector; a() cancels its running animations (none run here).
    public static final class GestureDetector {
        public void a() {
        }
    }

    public Bundle j0;
    public u_2 T;
    public final ReadyCallbacks Q = new ReadyCallbacks();
    public MapRenderer a0;
    public boolean k0;
    public x_2 V;
    public final GestureDetector h0 = new GestureDetector();
    public boolean destroyed;
    public final View logo;
    public final View attribution;
    private PointF touchDown;

    public F_2(Context context) {
        super(context);
        MapLibre.getInstance(context);
        a0 = new MapRenderer();
        V = new x_2(new c_2(context));
        logo = new View(context);
        addView(logo, new FrameLayout.LayoutParams(1, 1, Gravity.BOTTOM | Gravity.START));
        attribution = new View(context);
        attribution.setOnClickListener(V);
        addView(attribution, new FrameLayout.LayoutParams(1, 1, Gravity.BOTTOM | Gravity.START));
        new Handler(Looper.getMainLooper()).post(this::initialiseMap);
    }

    private void initialiseMap() {
        if (destroyed || T != null) {
            return;
        }
        u_2 map = new u_2(this);
        map.b.h = logo;
        map.b.f = attribution;
        Bundle saved = j0;
        if (saved != null && saved.getBoolean("maplibre_savedState")) {
            Parcelable camera = saved.getParcelable("maplibre_cameraPosition");
            if (camera instanceof CameraPosition) {
                map.d.moveCamera((CameraPosition) camera);
            }
            map.m = saved.getBoolean("maplibre_debugActive", false);
        }
        T = map;
        ArrayList<OnMapReadyCallback> waiting = new ArrayList<>(Q.a);
        Q.a.clear();
        for (OnMapReadyCallback callback : waiting) {
            callback.a(map);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchDown = new PointF(event.getX(), event.getY());
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && touchDown != null && T != null
                && Math.hypot(event.getX() - touchDown.x, event.getY() - touchDown.y) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            T.click(touchDown);
        }
        return true;
    }

    // onDestroy.
    public void d() {
        destroyed = true;
        Q.a.clear();
        if (a0 != null) {
            a0.onDestroy();
        }
    }

    // onLowMemory: the renderer, drawing nothing, holds nothing to release.
    public void e() {
    }
}
