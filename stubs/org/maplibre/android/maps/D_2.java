// Stand-in for MapLibre's MapView.OnDidFailLoadingMapListener under the shortened name the code calls.
package org.maplibre.android.maps;

public interface D_2 {
    // The map's style or tiles failed to load.
    void c();
}
