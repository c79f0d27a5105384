package model;

/** The distances and durations read from an offer's text: the totals and the pickup and trip legs. */
public final class TripMetrics {
    public final Double totalKm;
    public final Integer totalMinutes;
    public final Double pickupKm;
    public final Double tripKm;
    public final Integer pickupMinutes;
    public final Integer tripMinutes;

    public TripMetrics(Double totalKm, Integer totalMinutes, Double pickupKm, Double tripKm, Integer pickupMinutes, Integer tripMinutes) {
        this.totalKm = totalKm;
        this.totalMinutes = totalMinutes;
        this.pickupKm = pickupKm;
        this.tripKm = tripKm;
        this.pickupMinutes = pickupMinutes;
        this.tripMinutes = tripMinutes;
    }
}
