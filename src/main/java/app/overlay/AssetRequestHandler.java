package app.overlay;

import br.com.obrevex.copilot.JourneyBubbleService;
import br.com.obrevex.copilot.OfferNotificationService;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Kept by the offer service as its sequence tracker: the latest absence capture sequence seen for
 * each ride app, so a positive capture taken before that absence is not let through. The journey
 * panel holds one for its service.
 */
public class AssetRequestHandler {
    public final JourneyBubbleService owner;
    /** Latest absence capture sequence by normalized package. */
    public final ConcurrentHashMap<String, Long> lastAbsenceSequence = new ConcurrentHashMap<>();

    public AssetRequestHandler() {
        this.owner = null;
    }

    public AssetRequestHandler(JourneyBubbleService owner) {
        this.owner = owner;
    }

    /** A capture is let through unless it is numbered (above 0) and older than the latest absence. */
    public final boolean shouldAllowRetry(String packageName, long captureSequence) {
        return captureSequence <= 0L || captureSequence >= getLastAttempt(packageName);
    }

    /**
     * The Google sign-in callbacks (Credentials) are cast to this handler. No line of the tree
     * starts a sign-in with it, so its outcome ends here.
     */
    public void onGoogleSignInFailure(Object error) {
    }

    public void onGoogleSignInSuccess(Object result) {
    }

    public final long getLastAttempt(String packageName) {
        Long sequence = lastAbsenceSequence.get(OfferNotificationService.normalizeKey(packageName));
        return sequence == null ? 0L : sequence;
    }
}
