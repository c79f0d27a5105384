// Stand-in for MapLibre's OnMapReadyCallback: called once the map (u_2) exists.
package org.maplibre.android.maps;

public interface OnMapReadyCallback {
    void a(u_2 map);
}
