package app.overlay;

import java.util.Locale;

/** Identities of a parsed offer, for the logs and for the consensus over frames. */
public final class OfferFingerprints {
    private OfferFingerprints() {
    }

    /** Package and the offer's numbers: two frames of the same offer give the same key. */
    public static String offerKey(String packageName, OfferData offer) {
        if (offer == null) return "";
        return (packageName == null ? "" : packageName.toLowerCase(Locale.ROOT)) + "|" + offer.valueCents + "|"
                + offer.totalDistanceKm() + "|" + offer.totalDurationMinutes();
    }

    public static String toHexString(OfferData offer) {
        if (offer == null) return "";
        String text = offer.valueCents + "|" + offer.pickupDistanceKm + "|" + offer.tripDistanceKm + "|"
                + offer.pickupDurationMinutes + "|" + offer.tripDurationMinutes + "|" + offer.rating + "|"
                + offer.origin + "|" + offer.destination;
        // Eight digits, so the hash passes as an offer id (OverflyStore.isValidOfferId).
        return String.format("%08x", text.hashCode());
    }
}
