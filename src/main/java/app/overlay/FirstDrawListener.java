/*
 * Logs, once per card, how long an offer took to reach the screen. The first onDraw records the
 * draw time and writes a first_draw diagnostics event only if the account is unchanged, the
 * tracker still holds the offer and this view is still the one showing it. Every first call,
 * logged or not, posts a TaskRunnable with code 8 to the view.
 */
package app.overlay;

import android.os.SystemClock;
import android.view.ViewTreeObserver;

import app.camera.ComponentHolder;
import app.component.CacheKey;

import br.com.obrevex.copilot.OfferNotificationService;

import java.util.LinkedHashMap;

public final class FirstDrawListener implements ViewTreeObserver.OnDrawListener {
    public final OfferNotificationService service;
    public final String token;
    public final long eventAtMs;
    public final CacheKey key;
    public final CopilotCardView view;
    /**
     * Set on the first call; onDraw fires on every frame, so later calls return at once.
     */
    public boolean drawn;
    public FirstDrawListener(OfferNotificationService offerNotificationService, String accountHash, CacheKey sessionKey, CopilotCardView copilotCardView, long j) {
        this.service = offerNotificationService;
        this.token = accountHash;
        this.key = sessionKey;
        this.view = copilotCardView;
        this.eventAtMs = j;
    }

    @Override
    public final void onDraw() {
        if (this.drawn) {
            return;
        }
        this.drawn = true;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        String activeHash = AccountContext.getActiveAccountHash(this.service);
        // A changed account or an offer no longer tracked means the card is stale and nothing is
        // logged.
        boolean z = this.token.equals(activeHash) && this.service.offerTracker.contains(this.key);
        if (z) {
            // Log only if this view is still the one showing the offer
            if (this.service.multiAccountMode) {
                OverlayBubble bubble = (OverlayBubble) ((LinkedHashMap<String, OverlayBubble>) this.service.driverWindows.quaternary).get(this.key.key);
                // In multi-account mode the bubble for this key must exist, hold this very view,
                // match the key's spec and be snapped.
                if (bubble == null || bubble.bubbleView != this.view || !ComponentHolder.isSameSpec(bubble.gestureHandler, this.key) || !bubble.snapped) {
                    z = false;
                }
            } else if (this.service.overlayView != this.view) {
                z = false;
            }

            if (z) {
                DiagnosticsLog.logEvent(this.service, "overlay", "first_draw", "token=" + this.key.token()
                        + ";drawAt=" + elapsedRealtime + ";eventToDrawMs="
                        + (this.eventAtMs <= 0L ? -1L : Math.max(0L, elapsedRealtime - this.eventAtMs)));
            }
        }
        // Posted rather than run inside onDraw, so it runs after the current draw pass.
        this.view.post(new TaskRunnable(this, 8, this.view));
    }
}
