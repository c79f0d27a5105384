package app.overlay;

import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import app.capture.ScreenshotCapture;
import br.com.obrevex.copilot.OfferAccessibilityService;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

/*  Kind 0 — starts the screenshot for a queued capture request.
    Kind 1 — handles a screenshot that did not answer in time.  */
public final class ScreenshotTask implements Runnable {
    public final int kind;
    public final OfferAccessibilityService service;
    public final CellDetails cell;
    public final String packageName;

    public ScreenshotTask(OfferAccessibilityService service, CellDetails cell, String packageName, int kind) {
        this.kind = kind;
        this.service = service;
        this.cell = cell;
        this.packageName = packageName;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                OfferAccessibilityService service = this.service;
                CellDetails cell = this.cell;
                // The pending entry is dropped before any check, so every exit path below leaves
                // no dispatch queued for this id.
                service.pendingDispatches.remove(Long.valueOf(cell.id));
                if (service.captureState.isValid(cell) && CopilotHelper.isCopilotActive(service)) {
                    String label = cell.label;
                    if (service.isPackageActive(label)) {
                        ConcurrentHashMap sessions = service.packageStates;
                        CaptureSession session = (CaptureSession) sessions.get(OfferAccessibilityService.normalizeKey(label));
                        // A session whose generation differs from cell.count is not the one this
                        // cell was queued for, so the cell is discarded instead of captured.
                        if (session != null && session.lastEventMs == cell.count) {
                            service.lastDispatchAt = SystemClock.elapsedRealtime();
                            service.captureStatuses.put(cell.id, "screenshot_requested");
                            long requestedAt = service.lastDispatchAt;
                            // Clamped at zero so an endTime later than now reads as no wait; e.g.
                            // requested at 10500 with endTime 10200 gives 300 ms.
                            long queueWait = Math.max(0L, requestedAt - cell.endTime);
                            String source = this.packageName;
                            final ScreenshotTask timeoutTask = new ScreenshotTask(service, cell, source, 1);
                            long requestId = cell.id;
                            // Registered under the request id before posting; the kind 1 path
                            // removes it from this map when it fires for a current cell.
                            service.screenshotTimeouts.put(requestId, timeoutTask);
                            Handler h = service.handler;
                            // Without a handler the timeout could never be posted, so the capture
                            // is dropped rather than started.
                            if (h == null) {
                                service.discardCapture(cell);
                                return;
                            }
                            // After 750 ms the kind 1 task for this same cell runs on the handler.
                            h.postDelayed(timeoutTask, 750L);
                            String pkg = cell.label;
                            long generation = cell.count;
                            DiagnosticsLog.logEvent(service, "pipeline", "capture_started", "package=" + pkg + ";requestId=" + requestId + ";generation=" + generation + ";queueWaitMs=" + queueWait);
                            CaptureSession state = (CaptureSession) sessions.get(OfferAccessibilityService.normalizeKey(pkg));
                            Rect dBounds = null;
                            TemplateRegion g = service.tabletMode ? DriverWindows.getWindowForPackage(pkg) : null;
                            // In tablet mode a capture needs the driver window of the package.
                            if (service.tabletMode && g == null) {
                                service.discardCapture(cell);
                                return;
                            }
                            if (g != null) service.windowByRequest.put(requestId, g);
                            int sdk = Build.VERSION.SDK_INT;
                            int mode = -1;
                            // Window-targeted capture is chosen only on API 34 and up, where a
                            // driver window's index takes precedence over the session stage;
                            // elsewhere mode stays -1.
                            if (sdk >= 34) {
                                if (g != null) {
                                    mode = g.index;
                                } else if (state != null) {
                                    mode = state.stage;
                                }
                            }
                            boolean hasReliableBounds = mode >= 0;
                            // With no window index, a copy of the cached bounds is passed on, so
                            // later writes to the cache do not change this request.
                            if (!hasReliableBounds) {
                                if (service.tabletMode) {
                                    Rect boundsFallback = RectCache.boundsByPackage.get(pkg);
                                    if (boundsFallback != null) dBounds = new Rect(boundsFallback);
                                } else {
                                    Rect boundsFallback = RectCache.lastBounds;
                                    if (boundsFallback != null) dBounds = new Rect(boundsFallback);
                                }
                            }
                            try {
                                ScreenshotCallback pcb = new ScreenshotCallback(service, cell, pkg, requestId, generation, requestedAt, source, g, hasReliableBounds, dBounds);
                                ExecutorService ex = service.backgroundExecutor;
                                if (sdk >= 34 && mode >= 0) {
                                    service.takeScreenshotOfWindow(mode, ex, pcb);
                                    return;
                                }
                                ScreenshotCapture.takeScreenshot(service, ex, pcb);
                                return;
                            } catch (RuntimeException ex) {
                                service.isCaptureCurrent(cell, "request_failed");
                                DiagnosticsLog.logEvent(service, "screenshot", "request_failed", ex.getClass().getSimpleName() + ";package=" + pkg + ";requestId=" + requestId);
                                Log.w("ExampleApp.Overfly", "[OVERFLY] Screenshot request failed: " + ex.getClass().getSimpleName());
                                service.requestCapture(pkg, source);
                                service.discardCapture(cell);
                                return;
                            }
                        }
                        service.discardCapture(cell);
                        return;
                    }
                }
                service.discardCapture(cell);
                return;
            }
            // Kind 1 acts only while the cell is still the current request; otherwise it does
            // nothing.
            default: {
                OfferAccessibilityService d2 = this.service;
                CaptureState captureState = d2.captureState;
                CellDetails cell = this.cell;
                boolean current;
                // The request table is shared, so the current check is made under the captureState
                // lock.
                synchronized (captureState) {
                    current = CaptureState.isCurrent(captureState.requests, cell);
                }
                if (current) {
                    d2.screenshotTimeouts.remove(Long.valueOf(cell.id));
                    long q = SystemClock.elapsedRealtime();
                    String pkg = cell.label;
                    long requestId = cell.id;
                    long generation = cell.count;
                    // Duration is measured from cell.startTime and clamped at zero.
                    DiagnosticsLog.logEvent(d2, "screenshot", "screenshot_timeout", "package=" + pkg + ";requestId=" + requestId + ";generation=" + generation + ";durationMs=" + Math.max(0L, q - cell.startTime));
                    CaptureSession in = (CaptureSession) d2.packageStates.get(OfferAccessibilityService.normalizeKey(pkg));
                    // A new capture is requested only if the same generation, copilot and package
                    // are still active; the timed-out cell is discarded either way.
                    if (in != null && in.lastEventMs == generation && CopilotHelper.isCopilotActive(d2) && d2.isPackageActive(pkg)) {
                        d2.requestCapture(pkg, this.packageName);
                    }
                    d2.discardCapture(cell);
                }
                return;
            }
        }
    }
}
