// Stand-in for JTS's WKTWriter.toLineString(p0, p1) under the name the code calls; hands on to org.locationtech.jts.io.WKTWriter.
package app.picker;

import app.geo.GeoPoint;

import org.locationtech.jts.io.WKTWriter;

public final class PickerIndex {
    private PickerIndex() {
    }

    /** The two-point LINESTRING in WKT, e.g. "LINESTRING ( 0 0, 1 1 )". */
    public static String describe(GeoPoint p0, GeoPoint p1) {
        return WKTWriter.toLineString(p0, p1);
    }
}
