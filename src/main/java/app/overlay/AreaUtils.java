package app.overlay;

import android.content.Context;

import org.maplibre.android.MapLibre;

/** Small helpers shared by the offer tracker and the area map: offer identities, angles, map set-up. */
public final class AreaUtils {
    private AreaUtils() {
    }

    /** The offer's identity for its app: the same offer read twice gives the same key. */
    public static String offerKey(String packageName, OfferData offer) {
        return OfferFingerprints.offerKey(packageName, offer);
    }

    /** The offer's fingerprint over all its read values; "" without an offer. */
    public static String offerHash(OfferData offer) {
        return OfferFingerprints.toHexString(offer);
    }

    /**
     * The notification key inside an offer's source id ("<notification key>:<text hash>"), or ""
     * when the id holds none.
     */
    public static String notificationKeyOf(String sourceEventId) {
        if (sourceEventId == null) return "";
        int separator = sourceEventId.lastIndexOf(':');
        return separator <= 0 ? "" : sourceEventId.substring(0, separator);
    }

    /** An angle in degrees brought into 0..360, e.g. -90 gives 270 and 450 gives 90. */
    public static double normalizeAngle(double degrees) {
        double angle = degrees % 360.0d;
        return angle < 0.0d ? angle + 360.0d : angle;
    }

    /** Sets the map library up before a map view is made. */
    public static void initMap(Context context) {
        MapLibre.getInstance(context.getApplicationContext());
    }
}
