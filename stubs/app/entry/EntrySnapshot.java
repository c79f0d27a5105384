// Stand-in for JTS's SegmentStringUtil under the name the code calls; hands on to
// org.locationtech.jts.noding.SegmentStringUtil.
package app.entry;

import app.geometry.GeoFeature;

import org.locationtech.jts.noding.SegmentStringUtil;

import java.util.ArrayList;

public final class EntrySnapshot {
    private EntrySnapshot() {
    }

    /** extractSegmentStrings: one segment string per line and ring of the geometry. */
    public static ArrayList listOf(GeoFeature feature) {
        return new ArrayList(SegmentStringUtil.extractSegmentStrings(feature.jts));
    }
}
