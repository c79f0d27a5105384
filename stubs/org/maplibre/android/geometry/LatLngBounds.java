// Stand-in for MapLibre's LatLngBounds (a north/east/south/west box) under the names the code calls.
package org.maplibre.android.geometry;

public class LatLngBounds {
    private final double latNorth;
    private final double lonEast;
    private final double latSouth;
    private final double lonWest;

    public LatLngBounds(double latNorth, double lonEast, double latSouth, double lonWest) {
        this.latNorth = latNorth;
        this.lonEast = lonEast;
        this.latSouth = latSouth;
        this.lonWest = lonWest;
    }

    // Checked construction: latitudes within +/-90 with north not below south, no NaN.
    public static LatLngBounds from(double latNorth, double lonEast, double latSouth, double lonWest) {
        if (Double.isNaN(latNorth) || Double.isNaN(latSouth) || Double.isNaN(lonEast) || Double.isNaN(lonWest)) {
            throw new IllegalArgumentException("latitude and longitude must not be NaN");
        }
        if (latNorth > 90.0d || latNorth < -90.0d || latSouth > 90.0d || latSouth < -90.0d) {
            throw new IllegalArgumentException("latitude must be between -90 and 90");
        }
        if (latNorth < latSouth) {
            throw new IllegalArgumentException("latNorth cannot be less than latSouth");
        }
        return new LatLngBounds(latNorth, lonEast, latSouth, lonWest);
    }

    public double getLatNorth() {
        return latNorth;
    }

    public double getLatSouth() {
        return latSouth;
    }

    public double getLonEast() {
        return lonEast;
    }

    public double getLonWest() {
        return lonWest;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof LatLngBounds)) {
            return false;
        }
        LatLngBounds that = (LatLngBounds) other;
        return latNorth == that.latNorth && latSouth == that.latSouth && lonEast == that.lonEast && lonWest == that.lonWest;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(latNorth) ^ Double.hashCode(latSouth) * 7 ^ Double.hashCode(lonEast) * 31 ^ Double.hashCode(lonWest) * 131;
    }

    @Override
    public String toString() {
        return "N:" + latNorth + "; E:" + lonEast + "; S:" + latSouth + "; W:" + lonWest;
    }
}
