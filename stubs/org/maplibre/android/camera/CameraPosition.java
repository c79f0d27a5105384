// Stand-in for MapLibre's CameraPosition (target, zoom, bearing, tilt), the value the map's transform holds.
package org.maplibre.android.camera;

import android.os.Parcel;
import android.os.Parcelable;

import org.maplibre.android.geometry.LatLng;

public final class CameraPosition implements Parcelable {
    public static final Parcelable.Creator<CameraPosition> CREATOR = new Parcelable.Creator<CameraPosition>() {
        @Override
        public CameraPosition createFromParcel(Parcel in) {
            LatLng target = in.readInt() == 1 ? new LatLng(in.readDouble(), in.readDouble()) : null;
            return new CameraPosition(target, in.readDouble(), in.readDouble(), in.readDouble());
        }

        @Override
        public CameraPosition[] newArray(int size) {
            return new CameraPosition[size];
        }
    };

    public final LatLng target;
    public final double zoom;
    public final double tilt;
    public final double bearing;

    public CameraPosition(LatLng target, double zoom, double tilt, double bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    @Override
    public String toString() {
        return "Target: " + target + ", Zoom:" + zoom + ", Bearing:" + bearing + ", Tilt:" + tilt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(target == null ? 0 : 1);
        if (target != null) {
            out.writeDouble(target.getLatitude());
            out.writeDouble(target.getLongitude());
        }
        out.writeDouble(zoom);
        out.writeDouble(tilt);
        out.writeDouble(bearing);
    }
}
