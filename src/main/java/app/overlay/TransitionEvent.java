package app.overlay;

import app.component.CacheKey;

/**
 * One step of an offer session's presence: the outcome of the evaluation, the state it left and
 * the one it entered (1 IDLE .. 7 FINISHED), the session's key and offer, whether the evidence was
 * positive or negative and why, and the absence times when the offer went missing.
 */
public final class TransitionEvent {
    public final int outcome;
    public final int fromState;
    public final int nextState;
    public final CacheKey key;
    public final OfferData offer;
    public final boolean positive;
    public final boolean negative;
    public final int reasonId;
    public final int absenceReason;
    public final long absenceSince;
    public final long removalDeadline;

    public TransitionEvent(int outcome, int fromState, int nextState, CacheKey key, OfferData offer, boolean positive, boolean negative, int reasonId, int absenceReason, long absenceSince, long removalDeadline) {
        this.outcome = outcome;
        this.fromState = fromState;
        this.nextState = nextState;
        this.key = key;
        this.offer = offer;
        this.positive = positive;
        this.negative = negative;
        this.reasonId = reasonId;
        this.absenceReason = absenceReason;
        this.absenceSince = absenceSince;
        this.removalDeadline = removalDeadline;
    }
}
