/*
 * Applies one window event for a package to that package's CaptureSession in
 * OfferAccessibilityService, then forwards it to onWindowEvent. It checks whether the window or
 * the active package changed, and when one did it invalidates the session with a reason string. It
 * also records the first event time, feeds the event text to processText and keeps the current
 * window id in state.stage. Tablet mode matches events against the region DriverWindows reports
 * for the package, while the other mode tracks the service's activePackage.
 */
package app.overlay;

import br.com.obrevex.copilot.OfferAccessibilityService;

import java.util.regex.Pattern;

public final class WindowEventTask implements Runnable {
    public final OfferAccessibilityService service;
    public final String packageName;
    public final long eventAt;
    public final String text;
    public final boolean replaced;
    public final int windowId;

    public WindowEventTask(OfferAccessibilityService service, String packageName, long eventAt, String text, boolean replaced, int windowId) {
        this.service = service;
        this.packageName = packageName;
        this.eventAt = eventAt;
        this.text = text;
        this.replaced = replaced;
        this.windowId = windowId;
    }

    @Override
    public final void run() {
        Pattern pattern = OfferAccessibilityService.TRIP_METRIC_PATTERN;
        OfferAccessibilityService offerService = service;
        String packageName = this.packageName;
        CaptureSession state = offerService.getPackageState(packageName);
        int expectedWindowId = windowId;
        if (offerService.tabletMode) {
            TemplateRegion region = DriverWindows.findRegion(packageName);
            if (region == null) {
                return;
            }
            int actualWindowId = region.index;
            // A negative windowId skips this check; only a known id that differs from the region's
            // index drops the event.
            if (expectedWindowId >= 0 && expectedWindowId != actualWindowId) {
                return;
            }
            // A different region description counts as a window change. lastEventMs is
            // incremented, the session is invalidated, and the new description and index are
            // stored.
            if (!region.describe().equals(state.detail)) {
                state.lastEventMs++;
                offerService.invalidate(packageName, "tablet_event_window_changed");
                state.detail = region.describe();
                state.stage = actualWindowId;
            }
        }
        // This case-insensitive comparison runs before activePackage is overwritten below, so a
        // switch between packages is detected.
        if (!offerService.tabletMode && !packageName.equalsIgnoreCase(offerService.activePackage)) {
            state.lastEventMs++;
            offerService.invalidate(packageName, "active_package_changed");
        }
        // Only an event arriving while no start time is recorded sets startTime and logs the first
        // appearance.
        if (state.startTime <= 0L) {
            long eventAt = this.eventAt;
            state.startTime = eventAt;
            DiagnosticsLog.logEvent(offerService, "pipeline", "first_possible_appearance", "package=" + packageName + ";eventAt=" + eventAt);
        }
        if (!offerService.tabletMode) {
            offerService.activePackage = packageName;
        }
        String text = this.text;
        // Text is processed only when both the event text and the session's text are non-empty.
        if (!text.isEmpty() && !state.text.isEmpty()) {
            offerService.processText(packageName, state, text, 0L);
        }
        boolean replaced = this.replaced;
        if (replaced && !offerService.tabletMode) {
            // When a replaced window has a known id that differs from a known stage, the session
            // is invalidated before the stage takes the new id.
            if (expectedWindowId >= 0) {
                int currentStage = state.stage;
                if (currentStage >= 0 && expectedWindowId != currentStage) {
                    state.lastEventMs++;
                    offerService.invalidate(packageName, "active_window_replaced");
                }
            }
            if (expectedWindowId >= 0) {
                state.stage = expectedWindowId;
            }
        }
        offerService.onWindowEvent(packageName, replaced);
    }
}
