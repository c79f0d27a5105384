/*
 * Runnable carrying one deferred action selected by mode. Modes 0 and 1 forward a state change to
 * a listener, and any other mode, which the second constructor always sets, hides an offer overlay
 * on the notification service. In the hide case the fields are reused: context is the service,
 * callback the TransitionEvent, message the close reason, and enabled suppresses the finished
 * broadcast. Hiding checks the displayed offer first, tears down the matching window, logs timing
 * details and then broadcasts that the offer finished.
 */
package app.overlay;

import android.content.Context;
import android.os.SystemClock;

import app.camera.ComponentHolder;
import app.component.CacheKey;
import app.credentials.CompositeCallback;

import br.com.obrevex.copilot.OfferNotificationService;

import camera.video.VideoSurfaceHolder;

import java.util.LinkedHashMap;

public final class OverlayTask implements Runnable {

    /**
     * 0 and 1 forward a state change; any other value runs the overlay hide path.
     */
    public final int mode;

    public final Context context;

    public final String key;

    public final Object callback;

    public final boolean enabled;

    public final String message;

    public OverlayTask(Context context, String key, StateListener callback, String message, boolean enabled, int mode) {
        this.mode = mode;
        this.context = context;
        this.key = key;
        this.callback = callback;
        this.message = message;
        this.enabled = enabled;
    }

    public OverlayTask(OfferNotificationService callback, String key, TransitionEvent item, boolean enabled, String token) {
        mode = 2;
        this.context = callback;
        this.key = key;
        this.callback = item;
        this.enabled = enabled;
        this.message = token;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                // Forwarded only while CommunityReports.isAccountCurrent returns true for this
                // key; otherwise the task does nothing.
                if (CommunityReports.isAccountCurrent(context, key) && callback != null)
                    ((StateListener) callback).onStateChanged(message, enabled);
                break;
            case 1:
                if (CommunityReports.isAccountCurrent(context, key))
                    ((CompositeCallback) callback).onStateChanged(message, enabled);
                break;
            default:
                OfferNotificationService service = (OfferNotificationService) context;
                boolean multiAccountMode = service.multiAccountMode;

                VideoSurfaceHolder holder = service.offerTracker;
                // In multi-account mode the state is looked up by this task's key; otherwise the
                // most recent entry is used.
                SessionSnapshot state = multiAccountMode ? holder.getEntry(key) : holder.getLatestEntry();

                TransitionEvent item = (TransitionEvent) callback;
                boolean stop = enabled;

                CacheKey current = state.settings;

                // A hide request for an offer other than the displayed one is ignored.
                if (current != null && !current.value().equals(item.key.value())) {
                    DiagnosticsLog.logEvent(
                            service,
                            "overlay",
                            "stale_hide_ignored",
                            OfferNotificationService.buildPresenceDetails(item, "displayedToken=" + current.value())
                    );

                    // Even when the teardown is skipped, the finished broadcast still goes out
                    // unless stop is set.
                    if (!stop) service.broadcastOfferFinished(item);

                    break;
                }

                if (service.multiAccountMode) {
                    ComponentHolder drivers = service.driverWindows;
                    CacheKey token = item.key;
                    // The window stored under the token's key is removed only if it matches the
                    // event's token, so a window there with a different spec is kept.
                    OverlayBubble window = (OverlayBubble) ((LinkedHashMap) drivers.quaternary).get(token.key);

                    if (window != null && ComponentHolder.isSameSpec(window.gestureHandler, token))
                        drivers.removeOverlay(window.key);
                } else {
                    service.tearDownOverlay();
                }

                long now = SystemClock.elapsedRealtime();
                long confirmedAt = item.absenceSince;

                // -1 marks an unknown absence start. Otherwise this is the time since
                // absenceSince, floored at 0, so absenceSince 10000 and now 10450 give 450 ms.
                long absenceToHideMs = confirmedAt <= 0 ? -1 : Math.max(0, now - confirmedAt);
                String closeReason = message;

                DiagnosticsLog.logEvent(
                        service,
                        "overlay",
                        "overlay_hidden",
                        OfferNotificationService.buildPresenceDetails(
                                item,
                                "reason=" + closeReason
                                        + ";firstNoOfferFrameAt=" + item.absenceSince
                                        + ";absenceConfirmedAt=" + item.removalDeadline
                                        + ";overlayHiddenAt=" + now
                                        + ";absenceToHideMs=" + absenceToHideMs
                        )
                );

                // Presence events are logged only for negative events whose finished broadcast is
                // not suppressed.
                if (item.negative && !stop) {
                    DiagnosticsLog.logEvent(
                            service,
                            "presence",
                            "absence_confirmed",
                            OfferNotificationService.buildPresenceDetails(item, "reason=" + closeReason)
                    );

                    DiagnosticsLog.logEvent(
                            service,
                            "presence",
                            "absence_timer_hidden",
                            OfferNotificationService.buildPresenceDetails(item, "absenceToHideMs=" + absenceToHideMs)
                    );
                }

                if (!stop) service.broadcastOfferFinished(item);
        }
    }

}
