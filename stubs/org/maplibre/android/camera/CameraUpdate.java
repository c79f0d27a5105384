// Stand-in for MapLibre's CameraUpdate: a camera move that gives the camera position it leads to on a map.
package org.maplibre.android.camera;

import org.maplibre.android.maps.u_2;

public interface CameraUpdate {
    CameraPosition a(u_2 map);
}
