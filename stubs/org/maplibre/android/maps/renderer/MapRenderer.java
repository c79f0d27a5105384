// Stand-in for MapLibre's MapRenderer: a renderer that draws nothing and keeps its lifecycle state.
package org.maplibre.android.maps.renderer;

public class MapRenderer {
    public boolean started;
    public boolean resumed;
    public boolean destroyed;

    public void onStart() {
        started = true;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onStop() {
        started = false;
    }

    public void onDestroy() {
        resumed = false;
        started = false;
        destroyed = true;
    }
}
