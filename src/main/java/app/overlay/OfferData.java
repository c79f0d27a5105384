package app.overlay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ride offer as read from a notification or the screen: value, total distance and duration,
 * the pickup and trip legs, the passenger rating, where it came from and the two addresses.
 */
public final class OfferData {
    public final Integer valueCents;
    public final Double distanceKm;
    public final Integer durationMinutes;
    public final Double pickupDistanceKm;
    public final Double tripDistanceKm;
    public final Integer pickupDurationMinutes;
    public final Integer tripDurationMinutes;
    public final Double rating;
    public final String sourceEventId;
    public final String platform;
    public final String origin;
    public final String destination;
    public final Integer reliability;

    public OfferData(Integer valueCents, Double distanceKm, Integer durationMinutes, Double pickupDistanceKm, Double tripDistanceKm, Integer pickupDurationMinutes, Integer tripDurationMinutes, Double rating, String sourceEventId, String platform, String origin, String destination, Integer reliability) {
        this.valueCents = valueCents;
        this.distanceKm = distanceKm;
        this.durationMinutes = durationMinutes;
        this.pickupDistanceKm = pickupDistanceKm;
        this.tripDistanceKm = tripDistanceKm;
        this.pickupDurationMinutes = pickupDurationMinutes;
        this.tripDurationMinutes = tripDurationMinutes;
        this.rating = rating;
        this.sourceEventId = sourceEventId;
        this.platform = platform;
        this.origin = origin;
        this.destination = destination;
        this.reliability = reliability;
    }

    public static Double positiveDoubleOrNull(Double value) {
        return value == null || !Double.isFinite(value) || value <= 0.0d ? null : value;
    }

    public static Integer positiveIntOrNull(Integer value) {
        return value == null || value <= 0 ? null : value;
    }

    /** A leg's distance: positive and finite, rounded to metres; else null. */
    public static Double normalizeDistance(Double km) {
        Double value = positiveDoubleOrNull(km);
        return value == null ? null : Math.round(value * 1000.0d) / 1000.0d;
    }

    public static Integer normalizeMinutes(Integer minutes) {
        return positiveIntOrNull(minutes);
    }

    /** Runs of blanks become one space; a blank text is null. */
    public static String collapseSpaces(String text) {
        if (text == null) return null;
        String collapsed = text.replaceAll("\\s+", " ").trim();
        return collapsed.isEmpty() ? null : collapsed;
    }

    /** The total distance, or the pickup and trip legs added when no total was read. */
    public final Double totalDistanceKm() {
        if (distanceKm != null) return distanceKm;
        if (pickupDistanceKm == null && tripDistanceKm == null) return null;
        double total = (pickupDistanceKm == null ? 0.0d : pickupDistanceKm) + (tripDistanceKm == null ? 0.0d : tripDistanceKm);
        return Math.round(total * 1000.0d) / 1000.0d;
    }

    /** The total duration, or the pickup and trip legs added when no total was read. */
    public final Integer totalDurationMinutes() {
        if (durationMinutes != null) return durationMinutes;
        if (pickupDurationMinutes == null && tripDurationMinutes == null) return null;
        return (pickupDurationMinutes == null ? 0 : pickupDurationMinutes) + (tripDurationMinutes == null ? 0 : tripDurationMinutes);
    }

    /** An offer is complete with a value, a distance and a duration. */
    public final boolean isComplete() {
        Double km = totalDistanceKm();
        Integer minutes = totalDurationMinutes();
        return valueCents != null && valueCents > 0 && km != null && km > 0.0d && minutes != null && minutes > 0;
    }

    /** The offer as the backend takes it; withAddresses adds the pickup and destination. */
    public final JSONObject toJson(boolean withAddresses) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("valueCents", valueCents == null ? JSONObject.NULL : valueCents);
        json.put("distanceKm", totalDistanceKm() == null ? JSONObject.NULL : totalDistanceKm());
        json.put("durationMinutes", totalDurationMinutes() == null ? JSONObject.NULL : totalDurationMinutes());
        json.put("pickupDistanceKm", pickupDistanceKm == null ? JSONObject.NULL : pickupDistanceKm);
        json.put("tripDistanceKm", tripDistanceKm == null ? JSONObject.NULL : tripDistanceKm);
        json.put("pickupDurationMinutes", pickupDurationMinutes == null ? JSONObject.NULL : pickupDurationMinutes);
        json.put("tripDurationMinutes", tripDurationMinutes == null ? JSONObject.NULL : tripDurationMinutes);
        json.put("rating", rating == null ? JSONObject.NULL : rating);
        json.put("platform", platform == null ? JSONObject.NULL : platform);
        json.put("reliability", reliability == null ? JSONObject.NULL : reliability);
        if (withAddresses) {
            json.put("origin", origin == null ? JSONObject.NULL : origin);
            json.put("destination", destination == null ? JSONObject.NULL : destination);
            json.put("sourceEventId", sourceEventId == null ? JSONObject.NULL : sourceEventId);
        }
        return json;
    }
}
