package app.tasks;

import java.net.URL;

/**
 * Two things share this class. DispatchAdapter.sendRequest returns it as the outcome of a log
 * upload: the HTTP status, the redirect target of a 301/302/307 and the wait before the next
 * upload. CaptureSession keeps one per package as the clock of its offer presence, starting with
 * lastTimestamp at Long.MIN_VALUE and an empty lastValue.
 */
public final class BackendResponse {
    public int status;
    public URL redirectUrl;
    public long nextRequestMillis;
    public long lastTimestamp;
    public String lastValue;
    // Authoritative frames in a row without an offer, since the last frame that had one.
    public int emptyFrames;

    public BackendResponse() {
    }

    public BackendResponse(int status, URL redirectUrl, long nextRequestMillis) {
        this.status = status;
        this.redirectUrl = redirectUrl;
        this.nextRequestMillis = nextRequestMillis;
    }

    /**
     * The presence state of one OCR frame, against the offer the package's window showed so far:
     * 1 the same complete offer, 2 a partial card with the anchors found over a current offer
     * (strong), 3 a partial card otherwise (weak), 4 a new offer, 5 an offer with the same value
     * and other metrics, 6 no offer.
     */
    public static int classify(String packageName, app.overlay.OfferData current, app.overlay.OfferData offer, app.scan.ParsedOffer scan) {
        if (offer != null) {
            if (current == null) return 4;
            if (app.overlay.OfferFingerprints.offerKey(packageName, current).equals(app.overlay.OfferFingerprints.offerKey(packageName, offer))) return 1;
            return current.valueCents != null && current.valueCents.equals(offer.valueCents) ? 5 : 4;
        }
        if (scan != null && scan.offerAnchor) return current != null ? 2 : 3;
        return 6;
    }

    /**
     * Records a frame's state for the window's generation and offer token, and says what it
     * means: 2 the current offer was seen whole, 3 / 4 a strong / weak partial sighting of it, 6 an
     * incompatible offer, 7 the offer confirmed gone (the second authoritative empty frame while an
     * offer token is held), 0 nothing to report. Callers hold this object's lock or own it alone.
     */
    public synchronized int recordState(int state, long generation, String token, boolean authoritative) {
        boolean sameWindow = generation == lastTimestamp && (token == null ? "" : token).equals(lastValue);
        lastTimestamp = generation;
        lastValue = token == null ? "" : token;
        if (!sameWindow && state != 6) emptyFrames = 0;
        switch (state) {
            case 1:
                emptyFrames = 0;
                return 2;
            case 2:
                emptyFrames = 0;
                return 3;
            case 3:
                return 4;
            case 4:
                emptyFrames = 0;
                return 0;
            case 5:
                emptyFrames = 0;
                return 6;
            case 6:
                if (!authoritative) return 0;
                emptyFrames++;
                return emptyFrames == 2 && !lastValue.isEmpty() ? 7 : 0;
            default:
                return 0;
        }
    }
}
