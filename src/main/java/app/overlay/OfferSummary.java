/*
 * Formats an inDrive offer into the multi-line text of a new-ride notice. The short constructor
 * takes the rating from the offer itself, or null when there is no offer. buildText reads the
 * offer directly. Without an offer it returns a pending or an unavailable message. Otherwise it
 * lists the fare, pickup and trip lines, then adds rating, pickup place and destination only when
 * each is present.
 */
package app.overlay;

import java.util.Locale;

/**
 * Resumo textual de uma oferta do inDrive.
 */
public final class OfferSummary {
    public final OfferData offer;
    public final String title;
    public final String subtitle;
    public final boolean pending;
    public final Double rating;

    public OfferSummary(OfferData offer, String title, String subtitle, boolean pending) {
        this(offer, title, subtitle, pending, offer == null ? null : offer.rating);
    }

    public OfferSummary(OfferData offer, String title, String subtitle, boolean pending, Double rating) {
        this.offer = offer;
        this.title = title;
        this.subtitle = subtitle;
        this.pending = pending;
        this.rating = rating;
    }

    public final String buildText() {
        if (offer == null) {
            return pending ? "Nova corrida" + "\n" + "Leitura inDrive pendente" : "Leitura inDrive indisponível";
        }
        // Cents become reais, and Locale.US forces a dot separator whatever the device locale, so
        // 2350 cents print as "23.50".
        double value = offer.valueCents.intValue() / 100.0;
        String fareText = String.format(Locale.US, "%.2f", value);

        StringBuilder builder = new StringBuilder("Nova corrida\nAceitar por R$ ").append(fareText).append("\n")
                .append(offer.pickupDurationMinutes).append(" min (").append(offer.pickupDistanceKm).append(" km)").append("\n")
                .append(offer.tripDurationMinutes).append(" min (").append(offer.tripDistanceKm).append(" km)");

        builder.append(offer.rating == null ? "" : "\nNota " + offer.rating);

        builder.append(offer.origin == null ? "" : "\nEmbarque: " + offer.origin);

        builder.append(offer.destination == null ? "" : "\nDestino: " + offer.destination);

        return builder.toString();
    }
}
