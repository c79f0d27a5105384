package app.overlay;

import android.graphics.Rect;

/** A marker on the inDrive map: its minutes and distance, and the box of its label. */
public final class MapMarker {
    public final int minutes;
    public final double distanceKm;
    public final Rect bounds;

    public MapMarker(int minutes, double distanceKm, Rect bounds) {
        this.minutes = minutes;
        this.distanceKm = distanceKm;
        this.bounds = bounds;
    }
}
