/*
 * Runnable that performs one of four reset actions on an OfferAccessibilityService, chosen by the
 * task id fixed at construction. Ids 0 and 2 call resetState, and id 1 clears the active package
 * through setActivePackage(null). Any other id tears down all capture bookkeeping by writing the
 * service's fields directly. The task keeps no state of its own and reads and writes the service's
 * maps, handler and capture state in place.
 */
package app.overlay;

import android.os.Handler;

import br.com.obrevex.copilot.OfferAccessibilityService;

import java.util.regex.Pattern;

public final class OfferServiceTask implements Runnable {
    public final int taskId;
    public final OfferAccessibilityService owner;

    public OfferServiceTask(OfferAccessibilityService owner, int taskId) {
        this.taskId = taskId;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0: {
                Pattern pattern = OfferAccessibilityService.TRIP_METRIC_PATTERN;
                owner.resetState();
                break;
            }
            case 1: {
                Pattern pattern2 = OfferAccessibilityService.TRIP_METRIC_PATTERN;
                owner.setActivePackage(null);
                break;
            }
            case 2: {
                Pattern pattern3 = OfferAccessibilityService.TRIP_METRIC_PATTERN;
                owner.resetState();
                break;
            }
            default: {
                // Limpa todo o estado de captura e cancela os callbacks pendentes.
                OfferAccessibilityService offerAccessibilityService = owner;
                offerAccessibilityService.windowByRequest.clear();
                // Unlike case 1, the active package becomes an empty string rather than null.
                offerAccessibilityService.activePackage = "";
                // Each session's lastEventMs is incremented before the sessions are dropped from
                // the map.
                for (CaptureSession appWindowState : offerAccessibilityService.packageStates.values()) {
                    appWindowState.lastEventMs++;
                }
                offerAccessibilityService.packageStates.clear();
                offerAccessibilityService.dropScreenshots(null);
                offerAccessibilityService.pendingPackages.clear();
                CaptureState trackingState = offerAccessibilityService.captureState;
                // The four capture fields are reset under the captureState lock, so code that
                // synchronizes on the same object never sees a half-reset state.
                synchronized (trackingState) {
                    trackingState.pendingRequest = null;
                    trackingState.pendingTarget = null;
                    trackingState.seenKeys.clear();
                    trackingState.locked = false;
                }
                // Callbacks are removed from the handler before each map is cleared, because once
                // the map is cleared the runnables can no longer be found to cancel. With no
                // handler, the maps are just emptied.
                for (Runnable runnable : offerAccessibilityService.screenshotTimeouts.values()) {
                    Handler handler = offerAccessibilityService.handler;
                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                    }
                }
                offerAccessibilityService.screenshotTimeouts.clear();
                for (Runnable runnable2 : offerAccessibilityService.pendingRescans.values()) {
                    Handler handler2 = offerAccessibilityService.handler;
                    if (handler2 != null) {
                        handler2.removeCallbacks(runnable2);
                    }
                }
                offerAccessibilityService.pendingRescans.clear();
                offerAccessibilityService.captureStatuses.clear();
                offerAccessibilityService.identityByRequest.clear();
                offerAccessibilityService.evidenceByRequest.clear();
                for (Runnable runnable3 : offerAccessibilityService.pendingDispatches.values()) {
                    Handler handler3 = offerAccessibilityService.handler;
                    if (handler3 != null) {
                        handler3.removeCallbacks(runnable3);
                    }
                }
                offerAccessibilityService.pendingDispatches.clear();
                break;
            }
        }
    }
}
