package app.overlay;

import android.os.SystemClock;
import android.view.View;

import app.component.CacheKey;
import br.com.obrevex.copilot.OfferAccessibilityService;
import br.com.obrevex.copilot.OfferNotificationService;

import java.util.List;

/**
 * Small steps the offer services post to their threads, by kind:
 * 1 the screen reader captures each driver window (target a ServiceTicker, argument the windows),
 * 2 the screen reader follows the app in the foreground (argument its package, or null),
 * 5 an incomplete offer was read from a notification: look again shortly (argument the package),
 * 7 an absence timer ran out: the offer finishes unless it came back (argument its BackoffState),
 * 8 the first draw was logged: the draw listener is taken off the card (argument the view),
 * 12 a capture session's config update is done (target the FrameCapture, argument its completer),
 * 17 the camera availability is fetched (target the CameraFetcher, argument its completer).
 */
public final class TaskRunnable implements Runnable {
    public final Object target;
    public final int kind;
    public final Object argument;

    public TaskRunnable(Object target, int kind, Object argument) {
        this.target = target;
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1: {
                OfferAccessibilityService service = (OfferAccessibilityService) ((ServiceTicker) this.target).service;
                for (Object item : (List) this.argument) {
                    TemplateRegion region = (TemplateRegion) item;
                    service.requestCapture(region.key, OfferParser.lookupAppName(region.key), region.rectFull);
                }
                return;
            }
            case 2: {
                OfferAccessibilityService service = (OfferAccessibilityService) ((ServiceTicker) this.target).service;
                String packageName = (String) this.argument;
                service.setActivePackage(packageName);
                if (packageName != null && OfferParser.isKnownApp(packageName)) {
                    service.requestCapture(packageName, OfferParser.lookupAppName(packageName));
                }
                return;
            }
            case 5:
                ((OfferNotificationService) this.target).scheduleRescan();
                return;
            case 12:
            case 17:
                ((app.futures.ResultSink) this.argument).set(null);
                return;
            case 7: {
                OfferNotificationService service = (OfferNotificationService) this.target;
                BackoffState state = (BackoffState) this.argument;
                CacheKey key = (CacheKey) state.source;
                String instanceKey = OfferNotificationService.normalizeKey((String) key.packageName);
                AbsenceTimer timer = (AbsenceTimer) service.absenceTimers.get(instanceKey);
                // Only the timer still kept for this absence acts; a rescheduled one has replaced it.
                if (timer == null || timer.task != this) return;
                service.absenceTimers.remove(instanceKey);
                List due;
                synchronized (service.offerTracker) {
                    due = service.offerTracker.getBucketFor(key).collectDue(Math.max(SystemClock.elapsedRealtime(), state.startUptime));
                }
                for (Object event : due) {
                    service.handlePresenceChange((TransitionEvent) event);
                }
                return;
            }
            default: {
                FirstDrawListener listener = (FirstDrawListener) this.target;
                View view = (View) this.argument;
                if (view.getViewTreeObserver().isAlive()) {
                    view.getViewTreeObserver().removeOnDrawListener(listener);
                }
            }
        }
    }
}
