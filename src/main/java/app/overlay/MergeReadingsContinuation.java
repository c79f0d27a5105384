package app.overlay;

import app.camera.StringUtils;

/**
 * Combines a crop-based reading with earlier readings into the summary that is finally returned.
 */
public final class MergeReadingsContinuation implements g2.a_2 {
    public final OfferSummary previous;
    public final boolean fullFrame;
    public final OfferSummary wholeFrame;

    public MergeReadingsContinuation(OfferSummary previous, boolean fullFrame, OfferSummary wholeFrame) {
        this.previous = previous;
        this.fullFrame = fullFrame;
        this.wholeFrame = wholeFrame;
    }

    @Override
    public final Object a(g2.k_2 event) {
        OfferSummary parsed = previous;
        // When event.h() is false, the earlier summary is returned unchanged.
        if (!event.h()) return parsed;
        boolean fullFrame = this.fullFrame;
        OfferSummary wholeFrame = this.wholeFrame;
        // Keeps the earlier offer numbers and only replaces the estimate. The app label is forced
        // to "inDrive" and the result is always marked pending.
        if (fullFrame) {
            OfferSummary region = (OfferSummary) event.f();
            // With 4.5 and 4.5004 the difference is 0.0004, below 0.001, so the value is kept.
            // With 4.5 and 4.6 the rating becomes null and the earlier title stays.
            Double wholeRating = wholeFrame.rating;
            // The profile rating is only kept when both crops read the same value.
            Double profileRating = wholeRating != null && region.rating != null && Math.abs(wholeRating.doubleValue() - region.rating.doubleValue()) < 1.0E-3d ? region.rating : null;
            OfferData data = new OfferData(parsed.offer.valueCents, parsed.offer.distanceKm, parsed.offer.durationMinutes, parsed.offer.pickupDistanceKm, parsed.offer.tripDistanceKm, parsed.offer.pickupDurationMinutes, parsed.offer.tripDurationMinutes, profileRating, parsed.offer.sourceEventId, "inDrive", parsed.offer.origin, parsed.offer.destination, null);
            String title = profileRating == null ? parsed.title : "Métricas conferidas; nota confirmada em dois recortes do perfil.";
            String subtitle = parsed.subtitle + "\n\nLEITURAS DO PERFIL\n" + wholeFrame.subtitle + "\n" + region.subtitle;
            parsed = new OfferSummary(data, title, subtitle, true, profileRating);
        } else {
            OfferSummary merged = OfferTextParser.mergeReadings(wholeFrame, (OfferSummary) event.f());
            String mergedTitle = merged.title;
            String mergedSubtitle = merged.subtitle;
            OfferData mergedOffer = merged.offer;
            // If the crops give no offer, the earlier offer, or else the merged title, is kept,
            // and the crop readings are appended to the subtitle.
            if (mergedOffer == null) {
                OfferData fullOffer = parsed.offer;
                String fullSubtitle = parsed.subtitle;
                if (fullOffer != null) {
                    parsed = new OfferSummary(fullOffer, parsed.title, StringUtils.joinText(fullSubtitle, "\n\nLEITURAS DOS RECORTES\n", mergedSubtitle), parsed.pending, parsed.rating);
                } else {
                    parsed = OfferTextParser.newResult(mergedTitle, StringUtils.joinText(fullSubtitle, "\n\nLEITURAS DOS RECORTES\n", mergedSubtitle), parsed.pending);
                }
            } else {
                OfferData currentOffer = parsed.offer;
                // Value and total duration must match exactly, and total distance must match
                // within 0.001 km. When there is no earlier offer, the merged one is accepted as
                // is.
                if (currentOffer != null && (!currentOffer.valueCents.equals(mergedOffer.valueCents)
                        || Math.abs(currentOffer.totalDistanceKm().doubleValue() - mergedOffer.totalDistanceKm().doubleValue()) > 1.0E-3d
                        || !currentOffer.totalDurationMinutes().equals(mergedOffer.totalDurationMinutes()))) {
                    // Any mismatch produces a blocked result with no offer, marked pending.
                    parsed = OfferTextParser.newResult("A leitura geral e os recortes discordam. Card bloqueado.", mergedSubtitle, true);
                } else {
                    String title = "Números confirmados em dois recortes com contraste. " + mergedTitle;
                    String subtitle = parsed.subtitle + "\n\nLEITURAS DOS RECORTES\n" + mergedSubtitle;
                    parsed = new OfferSummary(mergedOffer, title, subtitle, true);
                }
            }
        }
        return parsed;
    }
}
