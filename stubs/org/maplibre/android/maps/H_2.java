// Stand-in for MapLibre's Projection under the shortened name the code calls: screen points to LatLng by
// Web Mercator from the camera's target and zoom (a world of 512 dp per zoom level 0).
package org.maplibre.android.maps;

import android.graphics.PointF;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;

public class H_2 {
    public static final double MAX_LATITUDE = 85.05112878d;

    public final F_2 a;
    public final Transform transform;

    public H_2(F_2 mapView, Transform transform) {
        this.a = mapView;
        this.transform = transform;
    }

    // Degrees to radians.
    public static double a(double degrees) {
        return degrees * Math.PI / 180.0d;
    }

    // The LatLng under a point of the map view (pixels from its top left corner).
    public LatLng b(PointF point) {
        CameraPosition camera = transform.c();
        double worldSize = 512.0d * a.getResources().getDisplayMetrics().density * Math.pow(2.0d, camera.zoom);
        double centerLat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, camera.target.getLatitude()));
        double centerX = (camera.target.getLongitude() + 180.0d) / 360.0d * worldSize;
        double sinLat = Math.sin(a(centerLat));
        double centerY = (0.5d - Math.log((1.0d + sinLat) / (1.0d - sinLat)) / (4.0d * Math.PI)) * worldSize;
        double x = centerX + (point.x - a.getWidth() / 2.0d);
        double y = centerY + (point.y - a.getHeight() / 2.0d);
        double longitude = x / worldSize * 360.0d - 180.0d;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0d - 2.0d * y / worldSize))));
        return new LatLng(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)), longitude);
    }
}
