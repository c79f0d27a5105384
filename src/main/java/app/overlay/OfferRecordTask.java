package app.overlay;

import android.os.SystemClock;

import app.component.CacheKey;
import br.com.obrevex.copilot.OfferNotificationService;

/**
 * Negative evidence for a ride app's tracked offer, run on the service's worker: the offer's
 * notification was removed (reason 2, with its notification key), or the screen reader saw no offer
 * (its reason code, empty frame count, capture sequence and first no-offer frame time). The tracker
 * starts the offer's absence and the service applies the resulting transition.
 */
public final class OfferRecordTask implements Runnable {
    public final OfferNotificationService service;
    public final int reason;
    public final int emptyFrames;
    public final String token;
    public final String packageName;
    public final long captureSequence;
    public final long firstNoOfferFrameAt;
    public final String removedKey;

    public OfferRecordTask(OfferNotificationService service, int reason, int emptyFrames, String token, String packageName, long captureSequence, long firstNoOfferFrameAt, String removedKey) {
        this.service = service;
        this.reason = reason;
        this.emptyFrames = emptyFrames;
        this.token = token == null ? "" : token.trim();
        this.packageName = packageName;
        this.captureSequence = captureSequence;
        this.firstNoOfferFrameAt = firstNoOfferFrameAt;
        this.removedKey = removedKey == null ? "" : removedKey;
    }

    @Override
    public final void run() {
        OfferNotificationService s = this.service;
        String pkg = this.packageName;
        SessionSnapshot snapshot = s.offerTracker.getEntry(pkg);
        CacheKey key = snapshot.settings;
        if (key == null) return;
        // Evidence for an earlier offer of the same app does not touch the current one.
        if (!this.token.isEmpty() && !this.token.equals(key.token())) {
            DiagnosticsLog.logEvent(s, "pipeline", "stale_negative_ignored",
                    "package=" + OfferNotificationService.normalizeKey(pkg) + ";evidenceToken=" + this.token + ";currentToken=" + key.token());
            return;
        }
        // A removed notification counts only when it is the one the offer was read from.
        if (!this.removedKey.isEmpty() && !this.removedKey.equals(AreaUtils.notificationKeyOf(snapshot.label))) {
            return;
        }
        // Later positives captured before this absence are then ignored.
        if (this.captureSequence > 0L) {
            s.sequenceTracker.lastAbsenceSequence.merge(OfferNotificationService.normalizeKey(pkg), this.captureSequence, Math::max);
        }
        long now = SystemClock.elapsedRealtime();
        TransitionEvent decision;
        // The offer's absence starts; it finishes when the absence outlasts its grace.
        synchronized (s.offerTracker) {
            RequestQueue queue = s.offerTracker.getBucket(pkg);
            synchronized (queue) {
                decision = queue.schedule(pkg, this.reason, "", "", now);
            }
        }
        DiagnosticsLog.logEvent(s, "presence", "negative_evidence",
                "package=" + OfferNotificationService.normalizeKey(pkg) + ";reason=" + this.reason + ";emptyFrames=" + this.emptyFrames
                        + ";captureSequence=" + this.captureSequence + ";firstNoOfferFrameAt=" + this.firstNoOfferFrameAt);
        s.handlePresenceChange(decision);
        s.scheduleRescan();
    }
}
