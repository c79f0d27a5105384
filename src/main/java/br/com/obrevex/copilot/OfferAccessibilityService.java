package br.com.obrevex.copilot;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import app.overlay.AccountContext;
import app.overlay.CaptureSession;
import app.overlay.CaptureState;
import app.overlay.CellDetails;
import app.overlay.CopilotHelper;
import app.overlay.DeferredAction;
import app.overlay.DiagnosticsLog;
import app.overlay.DispatchMetrics;
import app.overlay.DriverWindows;
import app.overlay.OfferData;
import app.overlay.OfferFingerprints;
import app.overlay.OfferListener;
import app.overlay.OfferParser;
import app.overlay.OfferServiceTask;
import app.overlay.OverflyStore;
import app.overlay.PendingCallback;
import app.overlay.ScreenshotTask;
import app.overlay.ServiceTicker;
import app.overlay.SirenTiming;
import app.overlay.SurfaceImpl;
import app.overlay.TemplateRegion;
import app.overlay.UberOfferParser;
import app.overlay.WindowEventTask;
import recognizer.ImageSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

/**
 * Reads ride offers from the screen of the driver apps: follows their window events, takes a
 * screenshot, reads it (OCR), parses the offer, keeps a consensus over the frames and broadcasts
 * the offer and its evidence to the notification service. The pipeline runs on the main handler;
 * screenshots and OCR run on backgroundExecutor.
 */
public final class OfferAccessibilityService extends AccessibilityService {
    public static final String ACTION_PREFIX = "br.com.obrevex.copilot.teste";
    /** A trip leg as the driver apps print it: "5 min (1,2 km)". */
    public static final Pattern TRIP_METRIC_PATTERN =
            Pattern.compile("(?i)([0-9]{1,3})\\s*min(?:utos?)?\\.?\\s*\\(\\s*([0-9]+(?:[.,][0-9]+)?)\\s*(km|m)\\s*\\)");
    /** The ride apps' own reject buttons (UberOfferParser.acceptButtonPattern names the accept ones). */
    public static final Pattern REJECT_BUTTON_PATTERN = Pattern.compile("(?i)^(?:recusar|rejeitar)\\b");
    /** Android refuses accessibility screenshots taken less than a second apart. */
    public static final long SCREENSHOT_INTERVAL_MS = 1000L;
    public static final long SCAN_INTERVAL_MS = 1500L;
    /** How long a read screenshot is kept waiting for its offer to be confirmed. */
    public static final long SCREENSHOT_CACHE_MS = 30000L;
    /** An OCR result older than this is not dispatched. */
    public static final long MAX_RESULT_AGE_MS = 5000L;

    public Handler handler;
    public ExecutorService backgroundExecutor;
    public ImageSource textRecognizer;
    public OverflyStore captureHelper;
    public boolean tabletMode;
    public boolean scanScheduled;
    public String activePackage = "";
    public String foregroundPackage = "";
    public long lastEventAt;
    public long lastDispatchAt;
    public final AtomicLong requestIds = new AtomicLong();
    public final CaptureState captureState = new CaptureState();
    public final ConcurrentHashMap<String, CaptureSession> packageStates = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Long, TemplateRegion> windowByRequest = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Long, Runnable> screenshotTimeouts = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Runnable> pendingRescans = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Long, Runnable> pendingDispatches = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Long, String> captureStatuses = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Long, String> requestStages = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Long, OfferData> identityByRequest = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Long, OfferListener> evidenceByRequest = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Long, PendingCallback> screenshotCache = new ConcurrentHashMap<>();
    /** The listener's session token for each package's offer, as OFFER_IDENTITY_CONFIRMED announced it. */
    public final ConcurrentHashMap<String, String> listenerTokens = new ConcurrentHashMap<>();
    /** The fingerprint the listener announced with each package's token (offer_fingerprint). */
    public final ConcurrentHashMap<String, String> listenerFingerprints = new ConcurrentHashMap<>();
    public final Set<String> pendingPackages = ConcurrentHashMap.newKeySet();
    public boolean receiverRegistered;

    public final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) return;
            String action = intent.getAction();
            String pkg = intent.getStringExtra("rescan_package");
            if ((ACTION_PREFIX + ".ACCESSIBILITY_ARM_FOR_COPILOT").equals(action)) {
                // The copilot was switched on: start over and look at the screen again.
                postToPipeline(new OfferServiceTask(OfferAccessibilityService.this, 0));
                scheduleScan();
            } else if ((ACTION_PREFIX + ".VISUAL_RESCAN").equals(action)) {
                if (pkg != null && isPackageActive(pkg)) requestCapture(pkg, OfferParser.lookupAppName(pkg));
            } else if ((ACTION_PREFIX + ".OFFER_IDENTITY_CONFIRMED").equals(action)) {
                onOfferIdentityConfirmed(pkg, intent.getStringExtra("offer_token"), intent.getStringExtra("offer_history_id"), intent.getStringExtra("offer_fingerprint"));
            } else if ((ACTION_PREFIX + ".OFFER_FINISHED_CONFIRMED").equals(action)) {
                if (pkg == null) return;
                CaptureSession state = packageStates.get(normalizeKey(pkg));
                if (state != null) {
                    state.lastEventMs++;
                    state.offer = null;
                    state.text = "";
                    state.state = "finished";
                    state.startTime = 0L;
                }
                listenerTokens.remove(normalizeKey(pkg));
                listenerFingerprints.remove(normalizeKey(pkg));
                invalidate(pkg, "offer_finished");
                dropScreenshots(pkg);
            }
        }
    };

    public static String normalizeKey(String packageName) {
        return packageName == null ? "" : packageName.trim().toLowerCase(Locale.ROOT);
    }

    public static void recycleEntry(PendingCallback entry) {
        if (entry != null && entry.bitmap != null && !entry.bitmap.isRecycled()) entry.bitmap.recycle();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
        backgroundExecutor = Executors.newSingleThreadExecutor();
        textRecognizer = new ImageSource();
        captureHelper = new OverflyStore(this, 1);
        tabletMode = DriverWindows.isTablet(this);
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PREFIX + ".ACCESSIBILITY_ARM_FOR_COPILOT");
        filter.addAction(ACTION_PREFIX + ".VISUAL_RESCAN");
        filter.addAction(ACTION_PREFIX + ".OFFER_IDENTITY_CONFIRMED");
        filter.addAction(ACTION_PREFIX + ".OFFER_FINISHED_CONFIRMED");
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(commandReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(commandReceiver, filter);
        receiverRegistered = true;
        // The screen side is ready: the copilot counts it as running from now on.
        synchronized (SirenTiming.class) {
            SirenTiming.accessibilityConnected = true;
        }
        sendBroadcast(new Intent(ACTION_PREFIX + ".ACCESSIBILITY_READY").setPackage(getPackageName()));
        DiagnosticsLog.logEvent(this, "accessibility", "connected", "tabletMode=" + tabletMode);
        scheduleScan();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event == null || event.getPackageName() == null) return;
        String pkg = event.getPackageName().toString();
        if (!OfferParser.isKnownApp(pkg) || !CopilotHelper.isCopilotActive(this)) return;
        StringBuilder text = new StringBuilder();
        for (CharSequence part : event.getText()) {
            if (part == null) continue;
            if (text.length() > 0) text.append('\n');
            text.append(part);
        }
        if (event.getContentDescription() != null && text.length() == 0) text.append(event.getContentDescription());
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {
            // The driver tapped the ride app's accept or reject button: the confirmed offer's outcome.
            String button = text.toString().trim();
            if (UberOfferParser.acceptButtonPattern.matcher(button).find()) broadcastOfferEvidence(pkg, getPackageState(pkg), "offer_accepted", requestIds.get());
            else if (REJECT_BUTTON_PATTERN.matcher(button).find()) broadcastOfferEvidence(pkg, getPackageState(pkg), "offer_rejected", requestIds.get());
            return;
        }
        // A new window (not a change inside one) may replace the offer on screen.
        boolean replaced = event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        long now = SystemClock.elapsedRealtime();
        lastEventAt = now;
        foregroundPackage = pkg;
        postToPipeline(new WindowEventTask(this, pkg, now, text.toString(), replaced, event.getWindowId()));
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        synchronized (SirenTiming.class) {
            SirenTiming.accessibilityConnected = false;
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        synchronized (SirenTiming.class) {
            SirenTiming.accessibilityConnected = false;
        }
        if (receiverRegistered) {
            try {
                unregisterReceiver(commandReceiver);
            } catch (RuntimeException ignored) {
            }
            receiverRegistered = false;
        }
        new OfferServiceTask(this, 3).run();
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (backgroundExecutor != null) backgroundExecutor.shutdown();
        super.onDestroy();
    }

    public void postToPipeline(Runnable task) {
        if (handler != null) handler.post(task);
    }

    /** Schedules one look at the foreground app (ServiceTicker kind 3), unless one is pending. */
    public void scheduleScan() {
        if (scanScheduled || handler == null) return;
        scanScheduled = true;
        handler.postDelayed(new ServiceTicker(this, 3), SCAN_INTERVAL_MS);
    }

    /** Looks again at whether the driver apps run side by side in windows (tablet mode). */
    /** On a tablet, registers each ride app's window (its id, bounds and the screen) in DriverWindows. */
    public void refreshWindows() {
        tabletMode = DriverWindows.isTablet(this);
        if (!tabletMode) return;
        Rect screen = new Rect(0, 0, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        List<TemplateRegion> found = new ArrayList<>();
        for (AccessibilityWindowInfo window : getWindows()) {
            AccessibilityNodeInfo root = window.getRoot();
            CharSequence packageName = root == null ? null : root.getPackageName();
            if (packageName == null || !OfferParser.isKnownApp(packageName.toString())) continue;
            Rect bounds = new Rect();
            window.getBoundsInScreen(bounds);
            found.add(new TemplateRegion(packageName.toString(), window.getId(), bounds, bounds, screen));
        }
        synchronized (DriverWindows.class) {
            DriverWindows.windows.clear();
            for (TemplateRegion region : found) DriverWindows.windows.put(region.key, region);
        }
    }

    public CaptureSession getPackageState(String packageName) {
        return packageStates.computeIfAbsent(normalizeKey(packageName), key -> {
            CaptureSession state = new CaptureSession(key);
            state.label = packageName;
            state.source = OfferParser.lookupAppName(packageName) == null ? "" : OfferParser.lookupAppName(packageName);
            return state;
        });
    }

    public void setActivePackage(String packageName) {
        activePackage = packageName == null ? "" : packageName;
    }

    public boolean isPackageActive(String packageName) {
        if (packageName == null || packageName.isEmpty()) return false;
        if (tabletMode) return DriverWindows.getWindowForPackage(packageName) != null;
        return packageName.equalsIgnoreCase(activePackage);
    }

    /** Forgets every package's window: their generations move on and pending captures go. */
    public void resetState() {
        for (CaptureSession state : packageStates.values()) {
            state.lastEventMs++;
            state.startTime = 0L;
        }
        activePackage = "";
        List<CellDetails> cells;
        synchronized (captureState) {
            cells = new ArrayList<>(captureState.requests.values());
        }
        for (CellDetails cell : cells) discardCapture(cell);
    }

    /** Drops the package's captures in flight; the caller has moved the window's generation on. */
    public void invalidate(String packageName, String reason) {
        DiagnosticsLog.logEvent(this, "pipeline", "invalidated", "package=" + packageName + ";reason=" + reason);
        List<CellDetails> cells = new ArrayList<>();
        synchronized (captureState) {
            for (CellDetails cell : captureState.requests.values()) {
                if (cell.label.equalsIgnoreCase(packageName)) cells.add(cell);
            }
        }
        for (CellDetails cell : cells) discardCapture(cell);
    }

    /**
     * Text that a window event carries while an offer is on screen: when it no longer shows the
     * offer's trip metrics, the screen is read again.
     */
    public void processText(String packageName, CaptureSession state, String text, long at) {
        state.previousText = text;
        if (!TRIP_METRIC_PATTERN.matcher(text).find()) return;
        if (isPackageActive(packageName)) requestCapture(packageName, OfferParser.lookupAppName(packageName));
    }

    public void onWindowEvent(String packageName, boolean replaced) {
        if (!CopilotHelper.isCopilotActive(this)) return;
        requestCapture(packageName, OfferParser.lookupAppName(packageName));
        scheduleScan();
    }

    public void requestCapture(String packageName, String provider) {
        requestCapture(packageName, provider, null);
    }

    /**
     * Queues one screenshot of the package's screen (ScreenshotTask kind 0), at most one queued per
     * package (a retry may be queued while a capture is read) and no sooner than Android allows after the last one.
     */
    public void requestCapture(String packageName, String provider, Rect region) {
        if (packageName == null || !isPackageActive(packageName) || handler == null) return;
        CaptureSession state = getPackageState(packageName);
        long now = SystemClock.elapsedRealtime();
        CellDetails cell;
        synchronized (captureState) {
            for (CellDetails pending : captureState.requests.values()) {
                if (pending.label.equalsIgnoreCase(packageName) && pendingDispatches.containsKey(pending.id)) return;
            }
            cell = new CellDetails(requestIds.incrementAndGet(), packageName, now, now, now, state.lastEventMs);
            captureState.requests.put(cell.id, cell);
            captureState.pendingRequest = cell;
            captureState.pendingTarget = provider;
        }
        captureStatuses.put(cell.id, "queued");
        evidenceByRequest.put(cell.id, new OfferListener(packageName, AccountContext.hashAccountId(AccountContext.getActiveAccountId(this)), state.text));
        long delay = lastDispatchAt <= 0L ? 0L : Math.max(0L, lastDispatchAt + SCREENSHOT_INTERVAL_MS - now);
        ScreenshotTask task = new ScreenshotTask(this, cell, provider, 0);
        pendingDispatches.put(cell.id, task);
        handler.postDelayed(task, delay);
    }

    /** Ends a request: its entries and callbacks go. */
    public void discardCapture(CellDetails cell) {
        if (cell == null) return;
        synchronized (captureState) {
            if (captureState.requests.get(cell.id) == cell) captureState.requests.remove(cell.id);
            if (captureState.pendingRequest == cell) {
                captureState.pendingRequest = null;
                captureState.pendingTarget = null;
            }
        }
        Runnable timeout = screenshotTimeouts.remove(cell.id);
        if (timeout != null && handler != null) handler.removeCallbacks(timeout);
        Runnable dispatch = pendingDispatches.remove(cell.id);
        if (dispatch != null && handler != null) handler.removeCallbacks(dispatch);
        windowByRequest.remove(cell.id);
        captureStatuses.remove(cell.id);
        requestStages.remove(cell.id);
        identityByRequest.remove(cell.id);
        evidenceByRequest.remove(cell.id);
    }

    /** Whether the screenshot's answer still belongs to a current request; the timeout goes either way. */
    public boolean isCaptureCurrent(CellDetails cell, String outcome) {
        Runnable timeout = screenshotTimeouts.remove(cell.id);
        if (timeout != null && handler != null) handler.removeCallbacks(timeout);
        boolean current;
        synchronized (captureState) {
            current = CaptureState.isCurrent(captureState.requests, cell);
        }
        if (!current) {
            DiagnosticsLog.logEvent(this, "screenshot", "stale_" + outcome, "package=" + cell.label + ";requestId=" + cell.id);
            return false;
        }
        captureStatuses.put(cell.id, "screenshot_" + outcome);
        return true;
    }

    /** Why an OCR result may not be used, or null when it may. */
    public String checkCaptureValidity(CellDetails cell, long captureStart, long parseStart, OfferData offer) {
        boolean current;
        synchronized (captureState) {
            current = CaptureState.isCurrent(captureState.requests, cell);
        }
        if (!current) return "request_replaced";
        CaptureSession state = packageStates.get(normalizeKey(cell.label));
        if (state == null) return "package_state_missing";
        if (state.lastEventMs != cell.count) return "window_changed";
        if (!isPackageActive(cell.label)) return "package_inactive";
        if (SystemClock.elapsedRealtime() - captureStart > MAX_RESULT_AGE_MS) return "result_too_old";
        return null;
    }

    /** The offer is now the one on the package's screen. */
    public void confirmOfferIdentity(long requestId, OfferData offer) {
        CellDetails cell;
        synchronized (captureState) {
            cell = captureState.requests.get(requestId);
        }
        if (cell == null || offer == null) return;
        CaptureSession state = getPackageState(cell.label);
        state.offer = offer;
        state.text = OfferFingerprints.offerKey(cell.label, offer);
        state.state = "confirmed";
        state.lastFrameMs = SystemClock.elapsedRealtime();
        if (state.firstFrameMs <= 0L) state.firstFrameMs = state.lastFrameMs;
    }

    public void broadcastOffer(String packageName, OfferData offer, DispatchMetrics metrics) {
        Intent intent = new Intent(ACTION_PREFIX + ".ACCESSIBILITY_OFFER").setPackage(getPackageName())
                .putExtra("source_package", packageName)
                .putExtra("value_cents", offer.valueCents.intValue())
                .putExtra("source_event_at", metrics.captureStartedAt)
                .putExtra("capture_started_at", metrics.captureStartedAt)
                .putExtra("capture_queue_ms", metrics.queueMs)
                .putExtra("frame_capture_ms", metrics.frameCaptureMs)
                .putExtra("ml_kit_ms", metrics.mlKitMs)
                .putExtra("parser_to_pipeline_ms", metrics.parserToPipelineMs)
                .putExtra("capture_sequence", metrics.requestId);
        if (offer.distanceKm != null) intent.putExtra("distance_km", offer.distanceKm.doubleValue());
        if (offer.durationMinutes != null) intent.putExtra("duration_minutes", offer.durationMinutes.intValue());
        if (offer.pickupDistanceKm != null) intent.putExtra("pickup_distance_km", offer.pickupDistanceKm.doubleValue());
        if (offer.tripDistanceKm != null) intent.putExtra("trip_distance_km", offer.tripDistanceKm.doubleValue());
        if (offer.pickupDurationMinutes != null) intent.putExtra("pickup_duration_minutes", offer.pickupDurationMinutes.intValue());
        if (offer.tripDurationMinutes != null) intent.putExtra("trip_duration_minutes", offer.tripDurationMinutes.intValue());
        if (offer.rating != null) intent.putExtra("rating", offer.rating.doubleValue());
        if (offer.reliability != null) intent.putExtra("ride_stop_count", offer.reliability.intValue());
        // The listener checks sessions labelled "accessibility:" against no notification.
        intent.putExtra("source_event_id", "accessibility:" + packageName + ":" + metrics.requestId);
        if (offer.origin != null) intent.putExtra("pickup_address", offer.origin);
        if (offer.destination != null) intent.putExtra("destination_address", offer.destination);
        sendBroadcast(intent);
        DiagnosticsLog.logEvent(this, "pipeline", "offer_dispatched", "package=" + packageName + ";requestId=" + metrics.requestId);
    }

    /** Evidence for the offer the listener confirmed: its token as the listener's key value ("package/token"). */
    public void broadcastOfferEvidence(String packageName, CaptureSession state, String evidenceType, long requestId) {
        String token = listenerTokens.get(normalizeKey(packageName));
        if (state.text.isEmpty() || token == null) return;
        sendBroadcast(new Intent(ACTION_PREFIX + ".ACCESSIBILITY_OFFER_EVIDENCE").setPackage(getPackageName())
                .putExtra("rescan_package", packageName)
                .putExtra("offer_token", normalizeKey(packageName) + "/" + token)
                .putExtra("evidence_type", evidenceType)
                .putExtra("offer_fingerprint", listenerFingerprints.get(normalizeKey(packageName)))
                .putExtra("capture_sequence", requestId));
    }

    /** The offer is gone from the screen (authoritative frames without it). */
    public void broadcastOcrAbsence(String packageName, CaptureSession state, long requestId) {
        int emptyFrames;
        synchronized (state.clock) {
            emptyFrames = state.clock.emptyFrames;
        }
        Intent intent = new Intent(ACTION_PREFIX + ".ACCESSIBILITY_NEGATIVE_EVIDENCE").setPackage(getPackageName())
                .putExtra("rescan_package", packageName)
                .putExtra("negative_reason", "ocr_absence")
                .putExtra("ocr_empty_frames", emptyFrames)
                .putExtra("capture_sequence", requestId)
                .putExtra("first_no_offer_frame_at", state.lastUpdateMs);
        String token = listenerTokens.get(normalizeKey(packageName));
        if (token != null) intent.putExtra("offer_token", token);
        sendBroadcast(intent);
    }

    /**
     * Keeps a copy of a read screenshot for a while, so that it can be saved as the offer's
     * evidence once the notification service confirms the offer.
     */
    public void cacheScreenshot(long requestId, Bitmap bitmap, OfferListener listener, OfferData offer, String packageName) {
        if (bitmap == null || bitmap.isRecycled() || offer == null) return;
        Bitmap copy;
        try {
            copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        } catch (RuntimeException | OutOfMemoryError exception) {
            return;
        }
        if (copy == null) return;
        PendingCallback entry = new PendingCallback(copy, listener, offer, packageName);
        recycleEntry(screenshotCache.put(requestId, entry));
        if (handler != null) handler.postDelayed(new DeferredAction(this, requestId, entry, 0), SCREENSHOT_CACHE_MS);
    }

    /** Recycles the kept screenshots of the package (all of them for null). */
    public void dropScreenshots(String packageName) {
        Iterator<Map.Entry<Long, PendingCallback>> iterator = screenshotCache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, PendingCallback> entry = iterator.next();
            if (packageName == null || packageName.equalsIgnoreCase(entry.getValue().packageName)) {
                iterator.remove();
                recycleEntry(entry.getValue());
            }
        }
    }

    /** The offer read from the package's screen was confirmed: its kept screenshot is saved (SurfaceImpl kind 1). */
    public void onOfferIdentityConfirmed(String packageName, String offerToken, String historyId, String fingerprint) {
        if (packageName == null || offerToken == null) return;
        listenerTokens.put(normalizeKey(packageName), offerToken);
        if (fingerprint != null) listenerFingerprints.put(normalizeKey(packageName), fingerprint);
        String offerId = historyId == null ? "" : historyId;
        CaptureSession state = getPackageState(packageName);
        for (Map.Entry<Long, PendingCallback> entry : screenshotCache.entrySet()) {
            PendingCallback kept = entry.getValue();
            if (!packageName.equalsIgnoreCase(kept.packageName) || kept.listener == null) continue;
            if (!screenshotCache.remove(entry.getKey(), kept)) continue;
            synchronized (state) {
                state.title = offerId;
                state.firstFrameMs = SystemClock.elapsedRealtime();
            }
            backgroundExecutor.execute(new SurfaceImpl(this, packageName, kept.listener, kept.offer, kept.bitmap, offerId, AccountContext.getActiveAccountHash(this), state));
            return;
        }
        // No screenshot kept yet: the package's capture in flight reads for this identity (a frame
        // without the offer is then not taken for an empty screen, and its screenshot is kept).
        CaptureSession current = packageStates.get(normalizeKey(packageName));
        if (current == null || current.offer == null) return;
        synchronized (captureState) {
            for (CellDetails cell : captureState.requests.values()) {
                if (cell.label.equalsIgnoreCase(packageName)) identityByRequest.put(cell.id, current.offer);
            }
        }
    }
}
