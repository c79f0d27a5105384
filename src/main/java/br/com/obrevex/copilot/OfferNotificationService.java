/*
 * Listens to status-bar notifications from packages that OfferParser recognizes and turns them
 * into OfferData. Offers pass through a worker HandlerThread into processDetectedOffer, where the
 * offerTracker transition for the package decides whether the offer is new, updated, changed or
 * neither. That decision drives identity broadcasts, risk matching, local evaluation, rendering on
 * the main thread and renderer futures on riskExecutor. handlePresenceChange, logStateTransition
 * and the absence-timer methods keep one absence timer per package and hide the overlay when an
 * offer finishes. onCreate must run first, since it builds the worker thread, stores and receivers
 * that onDestroy tears down.
 */
package br.com.obrevex.copilot;

import app.camera.ComponentHolder;
import app.camera.DispatchAdapter;

import app.component.CacheKey;

import app.tasks2.BackgroundTask;

import camera.video.VideoSurfaceHolder;

import overfly.ApiClient;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import receivers.ReceiverRegistrar;

import app.collect.OverlayFrame;

import com.google.android.gms.internal.play_billing.L0_2;

import app.overlay.LatestRecordPicker;
import app.overlay.CopilotCardView;
import app.overlay.OfferNotificationTask;
import app.overlay.TtsPreviewTask;
import app.overlay.OfferNotificationTask2;
import app.overlay.SpeechController;
import app.overlay.ServiceRunnable;
import app.overlay.DriverWindows;
import app.overlay.OfferRecordTask;
import app.overlay.AreaUtils;
import app.overlay.CopilotBroadcastReceiver;
import app.overlay.AbsenceTimer;
import app.overlay.CaptureInfo;
import app.overlay.RecordingStats;
import app.overlay.OfferParser;
import app.overlay.SessionSnapshot;
import app.overlay.TransitionEvent;
import app.overlay.DiagnosticsLog;
import app.overlay.BackoffState;
import app.overlay.MetricData;
import app.overlay.SirenTiming;
import app.overlay.RectCache;
import app.overlay.AccountContext;
import app.overlay.TaskRunnable;
import app.overlay.ParsedStops;
import app.overlay.OverlayTask;
import app.overlay.ScanConfig;
import app.overlay.CommunityApi;
import app.overlay.CommunityHelper;
import app.overlay.OfferData;
import app.overlay.OverlayBubble;
import app.overlay.AssetRequestHandler;
import app.overlay.OfferNotificationTask3;
import app.overlay.OverflyStore;
import app.overlay.CopilotHelper;
import app.overlay.AlertSettings;
import app.overlay.OverlayRenderTask;
import app.overlay.RunEvaluator;
import app.overlay.StateTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The system binds this as a notification listener. Its fields are reached from the main thread,
 * the worker HandlerThread and three executors, which is why some maps are concurrent and some
 * fields volatile.
 */
public final class OfferNotificationService
        extends NotificationListenerService {
    /**
     * Assigned in the static initializer rather than at the declaration, so it is not a
     * compile-time constant and readers see the field, not an inlined 0.
     */
    public static final int stateVersion;

    static {
        stateVersion = 0;
    }

    /**
     * Runs overlay render tasks, invalidation tasks and the hide task from handlePresenceChange.
     * postToWorker also falls back to it once onDestroy has nulled workerHandler.
     */
    public final Handler mainHandler =
            new Handler(Looper.getMainLooper());
    /**
     * Three threads shared by the lifecycle task that startScan submits and by the
     * OfferNotificationTask2 renderers tracked in pendingFutures. shutdownNow in onDestroy
     * interrupts them, and publishOffer checks that interrupt between its two network calls.
     */
    public final ExecutorService riskExecutor =
            Executors.newFixedThreadPool(3);
    public final ExecutorService lookupExecutor =
            Executors.newSingleThreadExecutor();
    /**
     * A single thread, so BackgroundTask jobs (modes 11 and 12) run one at a time in submission
     * order. onDestroy calls shutdown rather than shutdownNow, so jobs already queued still run.
     */
    public final ExecutorService alertExecutor =
            Executors.newSingleThreadExecutor();
    /**
     * Lets only one lifecycle task start at a time. startScan clears it in the shown code only
     * when submission fails; while it is set, further startScan calls just raise restartRequested.
     */
    public final AtomicBoolean lifecycleRunning =
            new AtomicBoolean(false);
    public final AtomicBoolean restartRequested =
            new AtomicBoolean(false);
    /**
     * Per-package presence tracker. Its flag mirrors multiAccountMode, and its own monitor guards
     * that flag and the evaluate call in processDetectedOffer. contains and hasValidEntry decide
     * whether a key is still live.
     */
    public final VideoSurfaceHolder offerTracker =
            new VideoSurfaceHolder(4);
    /**
     * Maps a normalized package name to its active offer token in multi-account mode.
     * setActiveToken writes it and isActiveOffer reads it. handlePresenceChange removes an entry
     * only if it still holds the finished token, so a newer token stored in the meantime survives.
     */
    public final ConcurrentHashMap activeTokens =
            new ConcurrentHashMap();
    /**
     * Gates positives by capture sequence: processDetectedOffer drops an offer when
     * shouldAllowRetry refuses the package and sequence. getLastAttempt is what the drop log
     * reports as the latest absence sequence.
     */
    public final AssetRequestHandler sequenceTracker =
            new AssetRequestHandler();
    /**
     * The offer currently waiting for delivery. Writers clear it under its own monitor, and
     * isOfferReady requires pendingOffer.isCurrent(target), so clearing it makes every outstanding
     * target fail that check.
     */
    public final OverlayFrame pendingOffer =
            new OverlayFrame();
    /**
     * Not concurrent. Maps a normalized package to the capturedAt of the last logged positive
     * evidence, and recordPositiveEvidence uses it to throttle those logs.
     */
    public final HashMap lastEvidenceTimes =
            new HashMap();
    /**
     * Maps a package name, taken raw from CacheKey.packageName and not normalized, to its renderer
     * Future. Any lookup has to use that same raw string or it misses the entry.
     */
    public final ConcurrentHashMap pendingFutures =
            new ConcurrentHashMap();
    /**
     * Keyed the same way as pendingFutures; processDetectedOffer drops the entry for a package
     * whose identity was replaced.
     */
    public final ConcurrentHashMap stagedOffers =
            new ConcurrentHashMap();
    /**
     * Maps a normalized package to its latest RecordingStats. processDetectedOffer merges new
     * records in through compute with LatestRecordPicker, and later stamps the evaluation time on
     * the record only if its key still matches the offer token.
     */
    public final ConcurrentHashMap presenceStates =
            new ConcurrentHashMap();
    /**
     * Holds at most one pending AbsenceTimer per normalized package, plus the Runnable posted to
     * workerHandler. It is a plain HashMap, and the schedule and cancel paths that reach it run on
     * the worker thread.
     */
    public final HashMap absenceTimers =
            new HashMap();
    public final ApiClient overlayCleaner = new ApiClient();

    /**
     * Created only when multiAccountMode is true; while it is null, refreshOverlays returns at
     * once and tearDownOverlay skips the per-package windows.
     */
    public ComponentHolder driverWindows;
    public Handler workerHandler;
    public HandlerThread workerThread;
    /**
     * Token of the active offer in single-account mode. An empty string means none, and it is
     * volatile because the main and worker threads both read it.
     */
    public volatile String activeToken = "";
    /**
     * Three OverflyStore instances built with modes 0, 1 and 2. The code loads overlay criteria
     * from the first and the risk-alert snapshot from the third, and uses the second only as a
     * non-null gate before lookups.
     */
    public OverflyStore criteriaProvider;
    public OverflyStore riskLookupProvider;
    public OverflyStore riskContextProvider;
    /**
     * Cached risk context, read once into a local before use. processDetectedOffer reloads it when
     * it is null, and refreshOverlays reloads it on every call.
     */
    public volatile ScanConfig riskSnapshot;
    public SpeechController previewController;
    public WindowManager windowManager;
    public CopilotCardView overlayView;
    public WindowManager.LayoutParams overlayLayoutParams;

    public boolean multiAccountMode;
    /**
     * Touched only on the worker thread. It stops scheduleRescan from posting rescanTask again
     * while an earlier post is still pending.
     */
    public boolean rescanScheduled;
    /**
     * These six flags record which receiver registrations succeeded, so onDestroy unregisters only
     * those and a failed registration does not cause another exception at teardown.
     */
    public boolean accessibilityReceiverRegistered;
    public boolean copilotStateReceiverRegistered;
    public boolean accountReceiverRegistered;
    public boolean riskSettingsReceiverRegistered;
    public boolean armReceiverRegistered;
    public boolean driverWindowsReceiverRegistered;
    /**
     * clearTask, alertTask and alertTone are the handles of the current alert. stopAlertTone
     * removes both callbacks from mainHandler and stops and releases the tone.
     */
    public Runnable clearTask;
    public BackgroundTask alertTask;
    public ToneGenerator alertTone;

    public float dragStartX;
    public float dragStartY;
    public int overlayWidthHint;
    public int overlayHeightHint;
    public boolean overlayDocked;
    public boolean overlayDragging;


    /**
     * A single shared instance, so cancelRescan's removeCallbacks can find the exact Runnable that
     * scheduleRescan posted.
     */
    public final OfferNotificationTask3 rescanTask =
            new OfferNotificationTask3(this, 5);
    /**
     * Mode 0 of CopilotBroadcastReceiver. onCreate registers it for the ARM_OVERFLY_FOR_COPILOT
     * and REQUEST_CURRENT_OFFER_STATE actions, and modes 1 to 5 below get the accessibility,
     * state, account, risk-settings and driver-window filters.
     */
    public final CopilotBroadcastReceiver armReceiver =
            new CopilotBroadcastReceiver(
                    this,
                    0);

    /**
     * Static, so callers without a service instance can use it. It asks the system to rebind this
     * listener and then sends both arm broadcasts. Using the application context keeps it
     * independent of the caller's lifetime, and a failed rebind is logged without stopping the
     * broadcasts.
     */
    public static void rearmListener(Context context) {
        Context appContext = context.getApplicationContext();
        try {
            NotificationListenerService.requestRebind(
                    new ComponentName(
                            appContext,
                            OfferNotificationService.class));
        } catch (RuntimeException exception) {
            Log.w("ObreVex.Overfly",
                    "Não foi possível reconectar o leitor de notificações: "
                    + exception.getClass().getSimpleName());
        }
        // setPackage limits the broadcast to this app's own package, so only its registered
        // receivers get it.
        appContext.sendBroadcast(
                new Intent("br.com.obrevex.copilot.teste.ARM_OVERFLY_FOR_COPILOT")
                .setPackage(appContext.getPackageName()));
        appContext.sendBroadcast(
                new Intent(
                        "br.com.obrevex.copilot.teste"
                        + ".ACCESSIBILITY_ARM_FOR_COPILOT")
                .setPackage(appContext.getPackageName()));
    }

    public final CopilotBroadcastReceiver accessibilityReceiver =
            new CopilotBroadcastReceiver(
                    this,
                    1);
    public final CopilotBroadcastReceiver copilotStateReceiver =
            new CopilotBroadcastReceiver(
                    this,
                    2);
    public final CopilotBroadcastReceiver accountReceiver =
            new CopilotBroadcastReceiver(
                    this,
                    3);
    public final CopilotBroadcastReceiver riskSettingsReceiver =
            new CopilotBroadcastReceiver(
                    this,
                    4);
    public final CopilotBroadcastReceiver driverWindowsReceiver =
            new CopilotBroadcastReceiver(
                    this,
                    5);

    /**
     * Order matters here. multiAccountMode is fixed first because offerTracker.flag and the
     * driver-window receiver depend on it. The worker thread exists before the stores and
     * receivers that may post to it. Each receiver is registered in its own try block, so one
     * failure leaves the others in place.
     */
    @Override
    public final void onCreate() {
        super.onCreate();

        multiAccountMode = DriverWindows.isTablet(this);
        // Written under the same monitor that processDetectedOffer holds around evaluate on the
        // worker thread.
        synchronized (offerTracker) {
            offerTracker.flag = multiAccountMode;
        }
        if (multiAccountMode) {
            driverWindows = new ComponentHolder(20, this);
            ReceiverRegistrar.register(
                    this,
                    driverWindowsReceiver,
                    new IntentFilter(
                            "br.com.obrevex.copilot.teste"
                            + ".DRIVER_WINDOWS_CHANGED"));
            driverWindowsReceiverRegistered = true;
        }

        // isOnWorkerThread compares the caller's Looper with this thread's Looper, so this thread
        // defines what "the worker" means for every method that re-posts itself.
        workerThread = new HandlerThread("ObreVex-Overfly-Lifecycle");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        previewController = new SpeechController(this);
        criteriaProvider = new OverflyStore(
                this,
                0);
        riskLookupProvider = new OverflyStore(
                this,
                1);
        riskContextProvider = new OverflyStore(
                this,
                2);
        // Loaded up front so that the first offer normally finds a cached snapshot and does not
        // load one on the worker thread.
        riskSnapshot = riskContextProvider.loadRiskAlertSnapshot();

        try {
            // A single receiver takes all three accessibility actions (offer, negative evidence,
            // offer evidence); its mode-1 handler tells them apart.
            IntentFilter filter = new IntentFilter(
                    "br.com.obrevex.copilot.teste.ACCESSIBILITY_OFFER");
            filter.addAction(
                    "br.com.obrevex.copilot.teste"
                    + ".ACCESSIBILITY_NEGATIVE_EVIDENCE");
            filter.addAction(
                    "br.com.obrevex.copilot.teste"
                    + ".ACCESSIBILITY_OFFER_EVIDENCE");
            ReceiverRegistrar.register(
                    this,
                    accessibilityReceiver,
                    filter);
            accessibilityReceiverRegistered = true;
        } catch (RuntimeException exception) {
            Log.w("ObreVex.Overfly",
                    "Integração de ofertas visíveis indisponível: "
                    + exception.getClass().getSimpleName());
        }
        try {
            ReceiverRegistrar.register(
                    this,
                    copilotStateReceiver,
                    new IntentFilter(
                            "br.com.obrevex.copilot.teste"
                            + ".COPILOT_STATE_CHANGED"));
            copilotStateReceiverRegistered = true;
        } catch (RuntimeException exception) {
            Log.w("ObreVex.Overfly",
                    "Estado do Copiloto indisponível: "
                    + exception.getClass().getSimpleName());
        }

        try {
            ReceiverRegistrar.register(
                    this,
                    accountReceiver,
                    new IntentFilter(
                            "br.com.obrevex.copilot.teste"
                            + ".ACCOUNT_CONTEXT_CHANGED"));
            accountReceiverRegistered = true;
        } catch (RuntimeException exception) {
            Log.w("ObreVex.Overfly",
                    "Troca segura de conta indisponível: "
                    + exception.getClass().getSimpleName());
        }

        try {
            IntentFilter filter = new IntentFilter(
                    "br.com.obrevex.copilot.teste"
                    + ".RISK_SETTINGS_CHANGED");
            filter.addAction(
                    "br.com.obrevex.copilot.teste"
                    + ".PRESENTATION_CHANGED");
            ReceiverRegistrar.register(
                    this,
                    riskSettingsReceiver,
                    filter);
            riskSettingsReceiverRegistered = true;
        } catch (RuntimeException exception) {
            Log.w("ObreVex.Overfly",
                    "Risk settings cache unavailable: "
                    + exception.getClass().getSimpleName());
        }

        try {
            IntentFilter filter = new IntentFilter(
                    "br.com.obrevex.copilot.teste"
                    + ".ARM_OVERFLY_FOR_COPILOT");
            filter.addAction(
                    "br.com.obrevex.copilot.teste"
                    + ".REQUEST_CURRENT_OFFER_STATE");
            ReceiverRegistrar.register(
                    this,
                    armReceiver,
                    filter);
            armReceiverRegistered = true;
        } catch (RuntimeException exception) {
            Log.w("ObreVex.Overfly",
                    "Ativação imediata do Overfly indisponível: "
                    + exception.getClass().getSimpleName());
        }

        // Start-up uses isFullyEnabled, while onListenerConnected gates on isCopilotActive; only
        // the connected path also replays active notifications.
        if (CopilotHelper.isFullyEnabled(this)) {
            startScan();
        }
    }

    /**
     * Marks the listener as gone and announces it, then stops everything that could still touch
     * shared state. Queued worker messages are cleared first, then tokens, the pending offer,
     * preview, timers, futures, overlays, receivers and executors, and finally the worker thread.
     */
    @Override
    public final void onDestroy() {
        SystemClock.elapsedRealtime();
        synchronized (SirenTiming.class) {
            SirenTiming.listenerConnected = false;
        }
        JourneyBubbleService.broadcastAccountRuntime(this);
        JourneyBubbleService.sendForegroundState(
                this,
                null);
        DiagnosticsLog.logEvent(
                this,
                "notification_runtime",
                "listener_destroyed",
                "ready=false");
        if (workerHandler != null) {
            // Passing null removes every pending rescan and absence-timer expiration at once, so
            // rescanScheduled and absenceTimers can be reset right after without a stale Runnable
            // firing later.
            workerHandler.removeCallbacksAndMessages(null);
        }
        rescanScheduled = false;
        activeToken = "";
        activeTokens.clear();
        // Cleared under the pendingOffer lock, matching invalidateOffer, so a main-thread
        // isOfferReady check cannot see a half-updated frame.
        synchronized (pendingOffer) {
            pendingOffer.current = null;
        }
        hidePreview();
        absenceTimers.clear();
        cancelPendingFutures();
        tearDownOverlay();
        if (driverWindowsReceiverRegistered) {
            try {
                unregisterReceiver(driverWindowsReceiver);
            } catch (RuntimeException ignored) {
            }
            driverWindowsReceiverRegistered = false;
        }
        SpeechController controller = previewController;
        if (controller != null) {
            // Posted on the controller's own handler, so the TtsPreviewTask mode-0 work runs on
            // the thread that controller uses.
            controller.handler.post(new TtsPreviewTask(controller, 0));
        }
        if (accessibilityReceiverRegistered) {
            try {
                unregisterReceiver(accessibilityReceiver);
            } catch (RuntimeException ignored) {
            }
            accessibilityReceiverRegistered = false;
        }
        if (copilotStateReceiverRegistered) {
            try {
                unregisterReceiver(copilotStateReceiver);
            } catch (RuntimeException ignored) {
            }
            copilotStateReceiverRegistered = false;
        }
        if (accountReceiverRegistered) {
            try {
                unregisterReceiver(accountReceiver);
            } catch (RuntimeException ignored) {
            }
            accountReceiverRegistered = false;
        }

        if (riskSettingsReceiverRegistered) {
            try {
                unregisterReceiver(riskSettingsReceiver);
            } catch (RuntimeException ignored) {
            }
            riskSettingsReceiverRegistered = false;
        }

        if (armReceiverRegistered) {
            try {
                unregisterReceiver(armReceiver);
            } catch (RuntimeException ignored) {
            }
            armReceiverRegistered = false;
        }

        // shutdownNow interrupts running renderers, and publishOffer stops at its next interrupt
        // check. alertExecutor only gets shutdown, so alert and lookup jobs already queued still
        // finish.
        riskExecutor.shutdownNow();
        lookupExecutor.shutdownNow();
        alertExecutor.shutdown();
        if (workerThread != null) {
            // quitSafely lets messages already due run before the Looper exits. Nulling both
            // fields afterwards makes postToWorker and isOnWorkerThread treat the main thread as
            // the worker.
            workerThread.quitSafely();
        }
        workerHandler = null;
        workerThread = null;
        super.onDestroy();
    }

    /**
     * Marks the listener ready and announces it. When isCopilotActive passes, it starts the
     * lifecycle task, replays notifications already in the shade so offers posted while
     * disconnected are still seen, and arms the accessibility side.
     */
    @Override
    public final void onListenerConnected() {
        super.onListenerConnected();
        SystemClock.elapsedRealtime();
        synchronized (SirenTiming.class) {
            // Disconnect and destroy set listenerConnected back to false.
            SirenTiming.listenerConnected = true;
        }
        JourneyBubbleService.broadcastAccountRuntime(this);
        JourneyBubbleService.sendForegroundState(
                this,
                null);
        DiagnosticsLog.logEvent(
                this,
                "notification_runtime",
                "listener_connected",
                "ready=true");
        if (!CopilotHelper.isCopilotActive(this)) {
            return;
        }

        startScan();
        scanActiveNotifications();
        sendBroadcast(new Intent(
                "br.com.obrevex.copilot.teste"
                + ".ACCESSIBILITY_ARM_FOR_COPILOT")
                .setPackage(getPackageName()));
    }

    /**
     * After announcing the disconnect, it asks the system to rebind, but only when isFullyEnabled
     * holds. A failed request is swallowed because there is nothing more to do here.
     */
    @Override
    public final void onListenerDisconnected() {
        super.onListenerDisconnected();
        SystemClock.elapsedRealtime();
        synchronized (SirenTiming.class) {
            SirenTiming.listenerConnected = false;
        }
        JourneyBubbleService.broadcastAccountRuntime(this);
        JourneyBubbleService.sendForegroundState(
                this,
                null);
        DiagnosticsLog.logEvent(
                this,
                "notification_runtime",
                "listener_disconnected",
                "ready=false");
        if (!CopilotHelper.isFullyEnabled(this)) {
            return;
        }

        try {
            NotificationListenerService.requestRebind(
                    new ComponentName(
                            this,
                            OfferNotificationService.class));
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Entry point for new notifications. It drops nulls, inactive sessions, unknown packages and
     * stale posts, asks for a visual rescan, and forwards a parsed offer with capturedAt set to
     * now, no CaptureInfo and an empty evidence token.
     */
    @Override
    public final void onNotificationPosted(StatusBarNotification sbn) {
        if (sbn == null || !CopilotHelper.isCopilotActive(this)) {
            return;
        }
        if (!OfferParser.isKnownApp(sbn.getPackageName())) {
            return;
        }
        Log.d("ObreVex.Overfly", "[OVERFLY] Event received package=" + sbn.getPackageName());

        // Age is measured on wall-clock time because getPostTime is wall-clock. Posted 50 000 ms
        // ago gives 50 000 > 45 000, so it is dropped; posted 30 000 ms ago, it goes on.
        long notificationAgeMs = System.currentTimeMillis() - sbn.getPostTime();
        if (notificationAgeMs > 45_000L) {
            return;
        }

        // Sent before parsing, so the visual side rechecks the package even when this notification
        // yields no offer.
        broadcastVisualRescan(sbn.getPackageName());
        OfferData offer = parseNotification(sbn);
        if (offer == null) {
            return;
        }

        // The null CaptureInfo means processDetectedOffer sees capture sequence 0. The empty token
        // skips the evidence-token match.
        onOfferParsed(
                offer,
                sbn.getPackageName(),
                SystemClock.elapsedRealtime(),
                null,
                "");
    }

    /**
     * A removal of a recognized package posts an OfferRecordTask in mode 2, carrying the removed
     * notification key, to the worker, then asks for a visual rescan. This path does not check
     * isCopilotActive.
     */
    @Override
    public final void onNotificationRemoved(StatusBarNotification sbn) {
        if (sbn == null) {
            return;
        }

        if (!OfferParser.isKnownApp(sbn.getPackageName())) {
            return;
        }
        String packageName = sbn.getPackageName();
        String removedKey = sbn.getKey();

        if (OfferParser.isKnownApp(packageName)) {
            postToWorker(new OfferRecordTask(
                    this,
                    2,
                    0,
                    "",
                    packageName,
                    0L,
                    0L,
                    removedKey));
        }

        broadcastVisualRescan(sbn.getPackageName());
    }

    /**
     * Runs on whatever thread delivered the offer. It rejects offers with no positive value.
     * Incomplete offers get a TaskRunnable (mode 5), a log entry and a rescan instead of
     * processing. Complete offers are stamped with detectedAt and handed to the worker in an
     * OfferNotificationTask.
     */
    public final void onOfferParsed(
            OfferData offer,
            String packageName,
            long capturedAt,
            CaptureInfo notificationCapture,
            String evidenceToken) {
        if (!CopilotHelper.isCopilotActive(this)) {
            return;
        }
        // Null and non-positive values both stop here; an offer with valueCents 0 never reaches
        // the tracker.
        if (offer.valueCents == null || offer.valueCents <= 0) {
            return;
        }
        if (!offer.isComplete()) {
            postToWorker(new TaskRunnable(this, 5, packageName));
            DiagnosticsLog.logEvent(
                    this,
                    "notification_parser",
                    "incomplete_offer",
                    "package=" + packageName);
            Log.d("ObreVex.Overfly", "[OVERFLY] Leitura parcial ignorada; aguardando tarifa, km e minutos.");
            broadcastVisualRescan(packageName);
            return;
        }
        // detectedAt is taken after the completeness check, so the later detectionMs (detectedAt
        // minus capturedAt) includes parse and validation time.
        long detectedAt = SystemClock.elapsedRealtime();
        postToWorker(new OfferNotificationTask(
                this,
                offer,
                packageName,
                capturedAt,
                detectedAt,
                notificationCapture,
                evidenceToken));
    }

    /**
     * Core of the flow. It filters stale or unrouted offers and asks offerTracker for a
     * transition. It reacts to outcomes 2, 3 and 4 by updating tokens, invalidating the pending
     * offer and broadcasting identity, then evaluates the offer, posts a render when the
     * evaluation is good and replaces the package's renderer future. Every path that gets past the
     * transition ends by scheduling a rescan.
     */
    public final void processDetectedOffer(
            OfferData offer,
            String packageName,
            long capturedAt,
            long detectedAt,
            CaptureInfo notificationCapture,
            String evidenceToken) {
        if (!CopilotHelper.isCopilotActive(this)) {
            return;
        }
        // In multi-account mode, only packages that currently have a driver window are handled.
        if (multiAccountMode
                && DriverWindows.getWindowForPackage(packageName) == null) {
            return;
        }

        long captureCompletedAt = SystemClock.elapsedRealtime();
        // A null capture, as on every notification path, yields sequence 0, which shouldAllowRetry
        // then judges against the package's last recorded attempt.
        long captureSequence = notificationCapture == null
                ? 0L
                : notificationCapture.average;
        if (!sequenceTracker.shouldAllowRetry(packageName, captureSequence)) {
            DiagnosticsLog.logEvent(
                    this,
                    "pipeline",
                    "ignored_stale_positive",
                    "package="
                            + normalizeKey(packageName)
                            + ";captureSequence="
                            + captureSequence
                            + ";latestAbsenceSequence="
                            + sequenceTracker.getLastAttempt(packageName)
                            + ";ignoredStalePositive=true");
            return;
        }

        // Clamped at zero. With detectedAt 10 000 and captureCompletedAt 10 040, reactionDelay is
        // 40 ms.
        long reactionDelay = Math.max(
                0L,
                captureCompletedAt - detectedAt);
        // A token is checked only when one was supplied. It must equal the token of the package's
        // current session, that session must exist, and its phase must not be 7; otherwise the
        // delivery is logged as stale and dropped.
        String requestToken = evidenceToken == null
                ? ""
                : evidenceToken.trim();
        if (!requestToken.isEmpty()) {
            SessionSnapshot currentSession =
                    offerTracker.getEntry(packageName);
            String currentToken = currentSession.settings == null
                    ? ""
                    : currentSession.settings.token();
            if (currentSession.settings == null
                    || currentSession.phase == 7
                    || !requestToken.equals(currentToken)) {
                DiagnosticsLog.logEvent(
                        this,
                        "pipeline",
                        "stale_offer_delivery_ignored",
                        "package="
                                + normalizeKey(packageName)
                                + ";evidenceToken="
                                + requestToken
                                + ";currentToken="
                                + currentToken);
                return;
            }
        }

        // Used only for logging here; the tracker calls below take the raw packageName.
        String offerInstanceKey = normalizeKey(packageName);
        long detectionLatencyMs = detectedAt - capturedAt;
        DiagnosticsLog.logEvent(
                this,
                "pipeline",
                "detected",
                "package="
                        + offerInstanceKey
                        + ";detectionMs="
                        + Math.max(0L, detectionLatencyMs));
        TransitionEvent presenceTransition;
        // evaluate runs under the offerTracker lock so that it cannot interleave with the flag
        // write in onCreate or another evaluation. Its outcome picks every branch that follows.
        synchronized (offerTracker) {
            presenceTransition = offerTracker.getBucket(packageName).evaluate(
                    packageName,
                    offer,
                    captureCompletedAt);
        }
        int transitionType = presenceTransition.outcome;

        // Outcomes 2, 3 and 4 carry an offer snapshot. A BackgroundTask (mode 11) is queued only
        // if the risk lookup store exists, the key has a non-empty history id and the active
        // account hash passes isValidHash.
        if (transitionType == 2
                || transitionType == 3
                || transitionType == 4) {
            OfferData updated = presenceTransition.offer;
            CacheKey snapshotToken = presenceTransition.key;
            if (riskLookupProvider != null
                    && updated != null
                    && snapshotToken != null
                    && !((String) snapshotToken.historyId).isEmpty()) {
                String account = AccountContext.hashAccountId(
                        AccountContext.getActiveAccountId(this));
                if (AccountContext.isValidHash(account)) {
                    alertExecutor.execute(new BackgroundTask(
                            this,
                            updated,
                            snapshotToken,
                            account,
                            11));
                }
            }
        }

        // Runs for every outcome, so absence timers and finish handling stay in step even when
        // nothing is rendered.
        handlePresenceChange(presenceTransition);
        // Outcome 2 means a new identity. The key's package loses its renderer future, staged
        // offer and presence record, and the pending offer is invalidated before the identity
        // broadcast goes out with identity_replaced set to true.
        if (presenceTransition.outcome == 2) {
            setActiveToken(presenceTransition.key);
            CacheKey previous = presenceTransition.key;
            if (previous != null) {
                String previousInstance = (String) previous.packageName;
                Future previousRenderer =
                        (Future) pendingFutures.remove(previousInstance);
                if (previousRenderer != null) {
                    previousRenderer.cancel(true);
                }
                stagedOffers.remove(previousInstance);
                presenceStates.remove(normalizeKey(previousInstance));
                invalidateOffer("presentation_new");
                DiagnosticsLog.logEvent(
                        this,
                        "presence",
                        "identity_invalidated",
                        buildPresenceDetails(
                                presenceTransition,
                                "old_async_work_cancelled=true;overlay_preserved_for_atomic_update=true"));
                CacheKey newKey = presenceTransition.key;
                if (newKey != null) {
                    OfferData replacement = presenceTransition.offer;
                    if (replacement != null) {
                        broadcastOfferIdentity(
                                newKey,
                                replacement,
                                true);
                    }
                }
            }
        } else if (presenceTransition.outcome == 3
                || presenceTransition.outcome == 4) {
            // Outcomes 3 and 4 keep the identity. The token is refreshed, the invalidate reason is
            // "presentation_" plus the lowercased name L0_2.j gives for the outcome, and the
            // identity broadcast has identity_replaced set to false.
            setActiveToken(presenceTransition.key);
            invalidateOffer("presentation_"
                    + L0_2.j(
                            presenceTransition.outcome).toLowerCase(Locale.ROOT));
            CacheKey newKey = presenceTransition.key;
            if (newKey != null) {
                OfferData replacement = presenceTransition.offer;
                if (replacement != null) {
                    broadcastOfferIdentity(
                            newKey,
                            replacement,
                            false);
                }
            }
        }
        // Any other outcome has nothing to evaluate, so the method only keeps the rescan loop
        // alive.
        int emphasis = presenceTransition.outcome;
        if (emphasis != 2
                && emphasis != 3
                && emphasis != 4) {
            scheduleRescan();
            return;
        }
        // newOffer goes to the render task. changedOffer (outcome 4) skips replacing the renderer
        // future further down.
        boolean newOffer =
                emphasis == 2;
        boolean changedOffer =
                emphasis == 4;

        CacheKey key = presenceTransition.key;
        OfferData snapshot = presenceTransition.offer;
        long completedObservedAt = SystemClock.elapsedRealtime();
        // Records the timings for this token. compute with LatestRecordPicker merges it with any
        // record already stored under the normalized package.
        RecordingStats latestEvidence = new RecordingStats(
                key.token(),
                capturedAt,
                detectedAt,
                completedObservedAt,
                notificationCapture,
                reactionDelay);
        presenceStates.compute(
                normalizeKey(packageName),
                new LatestRecordPicker(latestEvidence));
        DiagnosticsLog.logEvent(
                this,
                "presence",
                "complete_offer",
                buildPresenceDetails(
                        presenceTransition,
                        "identity="
                                + AreaUtils.offerKey(
                                        packageName,
                                        snapshot)
                                + ";fingerprint="
                                + AreaUtils.offerHash(snapshot)
                                + ";detectionMs="
                                + Math.max(0L, detectionLatencyMs)));

        long riskMatchingStartedAt = SystemClock.elapsedRealtime();
        // A local copy guards against another thread swapping riskSnapshot mid-use; a null
        // snapshot is loaded once and cached for later offers.
        ScanConfig riskContext = riskSnapshot;
        if (riskContext == null) {
            riskContext = riskContextProvider.loadRiskAlertSnapshot();
            riskSnapshot = riskContext;
        }
        ParsedStops riskAlert = CommunityHelper.buildRiskAreaAlert(
                riskContext,
                snapshot);
        long riskMatchingDuration =
                SystemClock.elapsedRealtime() - riskMatchingStartedAt;
        Log.d(
                "ObreVex.Overfly",
                "[OVERFLY-RISK] token="
                        + key.token()
                        + " pickupPresent="
                        + (snapshot.origin != null)
                        + " destinationPresent="
                        + (snapshot.destination != null)
                        + " matches="
                        + riskAlert.stops.size()
                        + " riskCheckLatency="
                        + riskMatchingDuration
                        + "ms");

        // Criteria are reloaded for each offer, so a settings change applies to the next detection
        // without a restart.
        AlertSettings criteria = criteriaProvider.loadOverflyConfig();
        long evaluationStartedAt = SystemClock.elapsedRealtime();
        MetricData evaluation = RunEvaluator.evaluate(snapshot, criteria);
        long evaluationDuration = Math.max(
                0L,
                SystemClock.elapsedRealtime() - evaluationStartedAt);
        RecordingStats currentEvidence =
                (RecordingStats) presenceStates.get(
                        normalizeKey(packageName));
        // The duration goes onto the stored record only if it still belongs to this token; a
        // record a newer offer has replaced is left alone.
        if (currentEvidence != null
                && key.token().equals(currentEvidence.key)) {
            currentEvidence.lastPosition = evaluationDuration;
        }
        // Rendering needs a non-null evaluation whose isGood holds. The render task runs on the
        // main thread with the dispatch time, account hash, key, evaluation, snapshot and newOffer
        // flag.
        boolean canRender = evaluation != null
                && evaluation.isGood();
        DiagnosticsLog.logEvaluation(
                this,
                "local_evaluation",
                snapshot,
                evaluation);
        Log.d("ObreVex.Overfly",
                "[OVERFLY] Local evaluation token="
                        + key.token()
                        + " value="
                        + snapshot.valueCents
                        + " totalKm="
                        + snapshot.totalDistanceKm()
                        + " totalMin="
                        + snapshot.totalDurationMinutes()
                        + " criteriaVersion="
                        + criteria.voicePack
                        + " localEvaluationMs="
                        + evaluationDuration);
        DiagnosticsLog.logEvent(
                this,
                "pipeline",
                "local_evaluation",
                "token="
                        + key.token()
                        + ";durationMs="
                        + evaluationDuration
                        + ";decision="
                        + (evaluation == null
                                ? "null"
                                : evaluation.status));
        if (canRender) {
            String currentAccount = AccountContext.hashAccountId(
                    AccountContext.getActiveAccountId(this));
            long evaluationDispatchedAt = SystemClock.elapsedRealtime();
            OverlayRenderTask renderTask = new OverlayRenderTask(
                    this,
                    evaluationDispatchedAt,
                    currentAccount,
                    key,
                    evaluation,
                    snapshot,
                    newOffer);
            mainHandler.post(renderTask);
        } else {
            DiagnosticsLog.logEvent(
                    this,
                    "local_evaluation",
                    "not_display_ready",
                    "token="
                            + key.token()
                            + ";criteriaVersion="
                            + criteria.voicePack);
        }

        // For outcomes 2 and 3, any earlier renderer for the package is cancelled with
        // interruption and a new OfferNotificationTask2 is submitted. Two updates in a row for one
        // package leave only the second future in pendingFutures.
        if (!changedOffer) {
            CacheKey renderToken = key;
            OfferData renderSnapshot = snapshot;
            MetricData renderEvaluation = evaluation;
            String criteriaVersion = criteria.voicePack;
            ConcurrentHashMap activeRenderers = pendingFutures;
            Future existingRenderer =
                    (Future) activeRenderers.remove(
                            (String) renderToken.packageName);
            if (existingRenderer != null) {
                existingRenderer.cancel(true);
            }
            OfferNotificationTask2 renderer =
                    new OfferNotificationTask2(
                    this,
                    renderToken,
                    renderSnapshot,
                    renderEvaluation,
                    criteriaVersion);
            Future<?> refreshFuture = riskExecutor.submit(renderer);
            activeRenderers
                    .put((String) renderToken.packageName, refreshFuture);
        }

        // Reached for every evaluated offer, whether or not it rendered.
        scheduleRescan();
    }

    /**
     * Reports an offer through CommunityApi in two requests. Before each request it checks that
     * the thread is not interrupted and that offerTracker still holds the key, so cancelled or
     * finished offers stop early. A failure in the first request is logged and the second is still
     * tried.
     */
    public final void publishOffer(
            CacheKey key,
            String accountHash,
            String authToken,
            OfferData offer) {
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        VideoSurfaceHolder tracker = offerTracker;
        if (!tracker.contains(key)) {
            return;
        }
        try {
            CommunityApi.reportRide(accountHash, authToken, offer);
        } catch (Exception exception) {
            Log.w("ObreVex.Overfly",
                    "Não foi possível registrar a corrida: "
                    + exception.getClass().getSimpleName());
        }
        if (!Thread.currentThread().isInterrupted() && tracker.contains(key)) {
            try {
                CommunityApi.request(
                        accountHash,
                        authToken,
                        "/api/journey-offers/current",
                        "POST",
                        offer.toJson(true));
            } catch (Exception exception) {
                Log.w("ObreVex.Overfly",
                        "Não foi possível registrar a oferta na Jornada: "
                        + exception.getClass().getSimpleName());
            }
        }
    }

    /**
     * Must run on the worker thread and re-posts itself as a StateTask otherwise. It ignores keys
     * the tracker no longer holds, logs the transition unless it is a no-op, and syncs absence
     * timers. For outcome 7 it clears tokens, cancels the renderer and posts the hide task; for
     * other outcomes it only sends the finish broadcast when the offer is confirmed finished.
     */
    public final void handlePresenceChange(TransitionEvent moduleResult) {
        if (moduleResult == null || moduleResult.key == null) {
            return;
        }
        if (!isOnWorkerThread()) {
            postToWorker(new StateTask(this, moduleResult, 0));
            return;
        }
        if (!offerTracker.contains(moduleResult.key)) {
            return;
        }
        // A transition that keeps the same state, carries no evidence and has outcome 1 is not
        // logged, which keeps repeated no-change results out of the diagnostics.
        boolean suppressedTrace =
                moduleResult.fromState == moduleResult.nextState
                        && !moduleResult.positive
                        && !moduleResult.negative
                        && moduleResult.outcome == 1;
        if (!suppressedTrace) {
            DiagnosticsLog.logEvent(
                    this,
                    "presence",
                    moduleResult.positive
                            ? "absence_cancelled"
                            : moduleResult.negative
                                    ? "negative_evidence"
                                    : L0_2.j(moduleResult.outcome)
                                            .toLowerCase(Locale.ROOT),
                    buildPresenceDetails(
                            moduleResult,
                            ""));
        }
        logStateTransition(moduleResult);

        // nextState 7 is FINISHED in logStateTransition's naming; reasonId 13 is excluded from
        // counting as confirmed.
        boolean confirmed =
                moduleResult.nextState == 7
                        && moduleResult.reasonId != 13;

        if (moduleResult.outcome != 7) {
            if (confirmed) {
                broadcastOfferFinished(moduleResult);
            }
            return;
        }

        String packageName = (String) moduleResult.key.packageName;
        // In multi-account mode the visible session is looked up per package; in single mode the
        // latest entry is used. Tokens are cleared only when nothing is visible or the visible key
        // is this one.
        SessionSnapshot visibleOffer = multiAccountMode
                ? offerTracker.getEntry(packageName)
                : offerTracker.getLatestEntry();
        CacheKey visibleKey = visibleOffer.settings;
        if (visibleKey == null
                || visibleKey.token()
                        .equals(moduleResult.key.token())) {
            CacheKey acceptedToken = moduleResult.key;
            // Captured before activeToken is cleared below; afterwards the comparison would always
            // fail.
            boolean wasActiveToken = acceptedToken
                    .token()
                    .equals(activeToken);
            CacheKey finishedKey = moduleResult.key;
            if (finishedKey != null) {
                if (multiAccountMode) {
                    // Two-argument remove deletes the entry only if it still maps to this token.
                    activeTokens.remove(
                            normalizeKey((String) finishedKey.packageName),
                            finishedKey.token());
                }
                if (finishedKey.token().equals(activeToken)) {
                    activeToken = "";
                }
            }
            // Single mode always invalidates; multi mode invalidates only when the finished offer
            // was the active one, so another package's delivery is not disturbed.
            if (!multiAccountMode || wasActiveToken) {
                invalidateOffer("presentation_hidden");
            }
        }
        Future phoneHideTask =
                (Future) pendingFutures.remove(packageName);
        if (phoneHideTask != null) {
            phoneHideTask.cancel(true);
        }
        presenceStates.remove(normalizeKey(packageName));

        // The reason comes from reasonId when absenceReason is 0 and from absenceReason otherwise,
        // lowercased with Locale.ROOT.
        String reason = moduleResult.absenceReason == 0
                ? L0_2.l(moduleResult.reasonId)
                        .toLowerCase(Locale.ROOT)
                : L0_2.k(moduleResult.absenceReason)
                        .toLowerCase(Locale.ROOT);
        // Posted at the front of the main queue so the hide runs ahead of any queued render. The
        // hide flag passed is the negation of confirmed.
        mainHandler.postAtFrontOfQueue(
                new OverlayTask(
                this,
                packageName,
                moduleResult,
                !confirmed,
                reason));
    }

    /**
     * Tells this app's receivers that an offer finished, using the same reason derivation as
     * handlePresenceChange. Null results or null keys are ignored.
     */
    public final void broadcastOfferFinished(
            TransitionEvent moduleResult) {
        if (moduleResult == null
                || moduleResult.key == null) {
            return;
        }

        String reason = moduleResult.absenceReason == 0
                ? L0_2.l(moduleResult.reasonId)
                        .toLowerCase(Locale.ROOT)
                : L0_2.k(moduleResult.absenceReason)
                        .toLowerCase(Locale.ROOT);
        Intent confirmation = new Intent(
                "br.com.obrevex.copilot.teste"
                        + ".OFFER_FINISHED_CONFIRMED")
                .setPackage(getPackageName())
                .putExtra(
                        "rescan_package",
                        (String) moduleResult.key.packageName)
                .putExtra(
                        "negative_reason",
                        reason);
        sendBroadcast(confirmation);
    }

    /**
     * Publishes the offer's identity and figures inside the app. valueCents, totalDistanceKm and
     * totalDurationMinutes are unboxed without null checks, which processDetectedOffer's callers
     * satisfy by passing complete offers. The optional fields are added only when non-null, so
     * receivers can tell a missing field from zero.
     */
    public final void broadcastOfferIdentity(
            CacheKey key,
            OfferData snapshot,
            boolean replacement) {
        if (key == null || snapshot == null) {
            return;
        }

        Intent identity = new Intent(
                "br.com.obrevex.copilot.teste"
                        + ".OFFER_IDENTITY_CONFIRMED")
                .setPackage(getPackageName())
                .putExtra(
                        "rescan_package",
                        (String) key.packageName)
                .putExtra(
                        "offer_token",
                        key.token())
                .putExtra(
                        "offer_history_id",
                        (String) key.historyId)
                .putExtra(
                        "offer_fingerprint",
                        AreaUtils.offerHash(snapshot))
                .putExtra(
                        "identity_replaced",
                        replacement)
                .putExtra(
                        "value_cents",
                        snapshot.valueCents.intValue())
                .putExtra(
                        "distance_km",
                        snapshot.totalDistanceKm().doubleValue())
                .putExtra(
                        "duration_minutes",
                        snapshot.totalDurationMinutes().intValue());
        if (snapshot.pickupDistanceKm != null) {
            identity.putExtra(
                            "pickup_distance_km",
                            snapshot.pickupDistanceKm);
        }
        if (snapshot.tripDistanceKm != null) {
            identity.putExtra(
                            "trip_distance_km",
                            snapshot.tripDistanceKm);
        }
        if (snapshot.pickupDurationMinutes != null) {
            identity.putExtra(
                            "pickup_duration_minutes",
                            snapshot.pickupDurationMinutes);
        }
        if (snapshot.tripDurationMinutes != null) {
            identity.putExtra(
                            "trip_duration_minutes",
                            snapshot.tripDurationMinutes);
        }
        if (snapshot.reliability != null) {
            identity.putExtra(
                            "ride_stop_count",
                            snapshot.reliability);
        }
        if (snapshot.rating != null) {
            identity.putExtra(
                            "rating",
                            snapshot.rating);
        }
        if (snapshot.origin != null) {
            identity.putExtra(
                            "pickup_address",
                            snapshot.origin);
        }
        if (snapshot.destination != null) {
            identity.putExtra(
                            "destination_address",
                            snapshot.destination);
        }
        sendBroadcast(identity);
    }

    /**
     * An offer is ready only if it is still the pending frame, the active offer, present and valid
     * in the tracker, and the session is still active. In multi mode it also needs the active
     * token and a driver window; the parenthesized group reads !multiAccountMode || (token matches
     * && window exists).
     */
    public final boolean isOfferReady(OverlayFrame target) {
        CacheKey targetKey = (CacheKey) target.key;
        return pendingOffer.isCurrent(target)
                && isActiveOffer(targetKey)
                && offerTracker.contains(targetKey)
                && offerTracker.hasValidEntry(targetKey)
                && (!multiAccountMode
                        || targetKey.token()
                                .equals(activeToken)
                        && DriverWindows.getWindowForPackage(
                                (String) targetKey.packageName)
                                != null)
                && CopilotHelper.isCopilotActive(this);
    }

    /**
     * Keeps one absence timer per normalized package. The same state key is a no-op, and a
     * different key replaces the old timer. The code treats state.startUptime as the removal
     * deadline, as its log label shows: deadline 12 000 with now 10 500 gives a delay of 1 500 ms,
     * and a deadline already past gives 0.
     */
    public final void scheduleAbsenceTimer(
            BackoffState state,
            String reason) {
        CacheKey key = (CacheKey) state.source;
        String instanceKey = normalizeKey((String) key.packageName);
        AbsenceTimer existing =
                (AbsenceTimer) absenceTimers.get(
                        instanceKey);
        if (existing != null
                && existing.state.key()
                        .equals(state.key())) {
            return;
        }
        if (existing != null) {
            cancelAbsenceTimer(
                    instanceKey,
                    "rescheduled_" + reason);
        }
        TaskRunnable expiration = new TaskRunnable(this, 7, state);
        // The timer is stored before it is posted. If workerHandler is already null, the entry
        // stays in absenceTimers but nothing fires it.
        absenceTimers.put(
                instanceKey,
                new AbsenceTimer(state, expiration));
        long now = SystemClock.elapsedRealtime();
        long removalDeadline = state.startUptime;
        long delay = Math.max(
                0L,
                removalDeadline - now);
        if (workerHandler != null) {
            workerHandler.postDelayed(expiration, delay);
        }
        DiagnosticsLog.logEvent(
                this,
                "presence",
                "absence_timer_scheduled",
                "token="
                        + key.token()
                        + ";absenceSince="
                        + state.delayMillis
                        + ";removalDeadline="
                        + removalDeadline
                        + ";delayMs="
                        + delay
                        + ";reason="
                        + reason);
    }

    /**
     * Removes the package's timer and unposts its Runnable. If no timer exists, nothing is logged.
     */
    public final void cancelAbsenceTimer(
            String packageName,
            String reason) {
        String instanceKey = normalizeKey(packageName);
        AbsenceTimer existing =
                (AbsenceTimer) absenceTimers.remove(
                        instanceKey);
        if (existing == null) {
            return;
        }
        if (workerHandler != null) {
            workerHandler.removeCallbacks(
                    existing.task);
        }
        BackoffState state = existing.state;
        DiagnosticsLog.logEvent(
                this,
                "presence",
                "absence_timer_cancelled",
                "token="
                        + ((CacheKey) state.source).token()
                        + ";absenceSince="
                        + state.delayMillis
                        + ";removalDeadline="
                        + state.startUptime
                        + ";reason="
                        + reason);
    }

    /**
     * Worker-only, re-posting itself through ServiceRunnable otherwise. A phase-5 snapshot with
     * both timestamps positive schedules an absence timer; any other snapshot cancels the
     * package's timer.
     */
    public final void onSnapshotRendered(SessionSnapshot snapshot) {
        CacheKey key = snapshot.settings;
        if (key == null) {
            return;
        }
        if (!isOnWorkerThread()) {
            postToWorker(new ServiceRunnable(this, snapshot, 0));
            return;
        }

        BackoffState absenceState =
                snapshot.phase == 5
                        && snapshot.startedAt > 0L
                        && snapshot.updatedAt > 0L
                        ? new BackoffState(
                                key,
                                snapshot.startedAt,
                                snapshot.updatedAt)
                        : null;
        if (absenceState == null) {
            cancelAbsenceTimer(
                    (String) key.packageName,
                    "snapshot_rendered");
            return;
        }
        scheduleAbsenceTimer(
                absenceState,
                "rendered");
    }

    /**
     * Worker-only. A transition to state 5 with both times positive schedules a timer. One to
     * state 5 without those times and without positive evidence keeps the existing timer unless
     * the outcome is 7 or 2. Every other case cancels it with a reason such as "positive_evidence"
     * or "state_visible" for nextState 4.
     */
    public final void logStateTransition(TransitionEvent transition) {
        if (transition == null || transition.key == null) {
            return;
        }
        if (!isOnWorkerThread()) {
            postToWorker(new StateTask(this, transition, 1));
            return;
        }

        BackoffState absenceState =
                transition.nextState == 5
                        && (transition.absenceSince > 0L)
                        && transition.removalDeadline > 0L
                        ? new BackoffState(
                                transition.key,
                                transition.absenceSince,
                                transition.removalDeadline)
                        : null;
        if (absenceState != null) {
            scheduleAbsenceTimer(
                    absenceState,
                    "transition");
            return;
        }

        // Ausência pendente só cancela o timer ao finalizar ou trocar a oferta.
        if (transition.nextState == 5 && !transition.positive) {
            int outcome = transition.outcome;
            if (outcome != 7 && outcome != 2) {
                return;
            }
        }

        String reason;
        if (transition.positive) {
            reason = "positive_evidence";
        } else {
            String stateName;
            switch (transition.nextState) {
                case 1:
                    stateName = "IDLE";
                    break;
                case 2:
                    stateName = "CANDIDATE";
                    break;
                case 3:
                    stateName = "COMPLETE";
                    break;
                case 4:
                    stateName = "VISIBLE";
                    break;
                case 5:
                    stateName = "ABSENCE_PENDING";
                    break;
                case 6:
                    stateName = "SUSPENDED_UNVERIFIED";
                    break;
                case 7:
                    stateName = "FINISHED";
                    break;
                default:
                    // State ids outside 1 to 7 throw NullPointerException.
                    throw new NullPointerException();
            }
            reason = "state_" + stateName.toLowerCase(Locale.ROOT);
        }
        cancelAbsenceTimer(
                (String) transition.key.packageName,
                reason);
    }

    /**
     * Worker-only. No rescan is posted while one is pending or when offerTracker lists no keys;
     * otherwise rescanTask runs 350 ms later.
     */
    public final void scheduleRescan() {
        if (!isOnWorkerThread()) {
            postToWorker(new OfferNotificationTask3(this, 7));
            return;
        }
        if (rescanScheduled
                || offerTracker.listAllKeys().isEmpty()) {
            return;
        }
        rescanScheduled = true;
        if (workerHandler != null) {
            workerHandler.postDelayed(rescanTask, 350L);
        }
    }

    /**
     * Re-posts itself to the worker so that rescanScheduled is only changed on that thread.
     */
    public final void cancelRescan() {
        if (!isOnWorkerThread()) {
            postToWorker(new OfferNotificationTask3(this, 4));
            return;
        }
        if (workerHandler != null) {
            workerHandler.removeCallbacks(rescanTask);
        }
        rescanScheduled = false;
    }

    public final boolean isOnWorkerThread() {
        // After onDestroy nulls the thread, the main thread stands in for it, matching the
        // fallback in postToWorker.
        HandlerThread thread = workerThread;
        return Looper.myLooper()
                == (thread != null
                        ? thread.getLooper()
                        : Looper.getMainLooper());
    }

    /**
     * Pairs with the fallback in isOnWorkerThread: after onDestroy, tasks land on the main thread,
     * which then counts as the worker, so the self-re-posting methods run their bodies and do not
     * bounce forever.
     */
    public final void postToWorker(Runnable task) {
        if (workerHandler != null) {
            workerHandler.post(task);
        } else {
            mainHandler.post(task);
        }
    }

    /**
     * Builds a semicolon-separated key=value string for diagnostics; moduleResult.key must be
     * non-null. With reasonId 0, absenceSince 0, removalDeadline 9000 and extra
     * "evidence=OCR_MATCH", the result ends ";removalDeadline=9000;evidence=OCR_MATCH".
     */
    public static String buildPresenceDetails(
            TransitionEvent moduleResult,
            String extra) {
        StringBuilder details = new StringBuilder();
        details.append("token=")
                .append(moduleResult.key.token())
                .append(";platform=")
                .append(OfferParser.lookupAppName(
                        (String) moduleResult.key.packageName))
                .append(";from=")
                .append(L0_2.m(moduleResult.fromState));
        details.append(";to=")
                .append(L0_2.m(moduleResult.nextState));
        if (moduleResult.reasonId != 0) {
            details.append(";negativeReason=")
                    .append(L0_2.l(
                                    moduleResult.reasonId));
        }
        if (moduleResult.absenceSince > 0L) {
                details.append(";absenceSince=")
                        .append(moduleResult.absenceSince);
        }
        if (moduleResult.removalDeadline > 0L) {
            details.append(";removalDeadline=")
                    .append(moduleResult.removalDeadline);
        }
        if (extra != null && !extra.isEmpty()) {
            details.append(';').append(extra);
        }
        return details.toString();
    }

    /**
     * Replays notifications already posted, such as after a reconnect. Unlike onNotificationPosted
     * it has no 45-second age limit. getActiveNotifications can throw when the listener is not
     * connected, so a failure just ends the scan.
     */
    public final void scanActiveNotifications() {
        if (!CopilotHelper.isCopilotActive(this)) {
            return;
        }

        StatusBarNotification[] active;
        try {
            active = getActiveNotifications();
        } catch (RuntimeException ignored) {
            return;
        }

        if (active == null) {
            return;
        }

        for (StatusBarNotification notification : active) {
            if (notification == null) {
                continue;
            }

            if (!OfferParser.isKnownApp(
                    notification.getPackageName())) {
                continue;
            }

            broadcastVisualRescan(
                    notification.getPackageName());

            OfferData offer = parseNotification(notification);
            if (offer == null) {
                continue;
            }
            onOfferParsed(
                    offer,
                    notification.getPackageName(),
                    SystemClock.elapsedRealtime(),
                    null,
                    "");
        }
    }

    /**
     * Returns null for a null notification, the excluded platform, a package with no platform name
     * or missing extras; otherwise it returns whatever parseOffer yields. The source key is the
     * notification key, a colon and the hex hash of the package, a newline and the extracted text,
     * so the same key with new text gets a new source key.
     */
    public static OfferData parseNotification(
            StatusBarNotification notification) {
        OfferData offer = null;
        if (notification != null) {
            String platform = OfferParser.lookupAppName(notification.getPackageName());
            // Notificações do inDrive não são lidas.
            if ("inDrive".equalsIgnoreCase(platform)) {
                return null;
            }
        }
        if (notification != null) {
            String platform = OfferParser.lookupAppName(notification.getPackageName());
            if (platform != null) {
                Notification content = notification.getNotification();
                if (content != null && content.extras != null) {
                    String text = OfferParser.extractNotificationText(content);
                    StringBuilder sourceKey = new StringBuilder()
                            .append(notification.getKey())
                            .append(":");
                    Notification current = notification.getNotification();
                    String contentPackage = notification.getPackageName() == null
                            ? ""
                            : notification.getPackageName();
                    offer = OfferParser.parseOffer(
                            text,
                            sourceKey.append(Integer.toHexString(
                                    (contentPackage + "\n" + OfferParser.extractNotificationText(current))
                                            .hashCode())).toString(),
                            platform,
                            false);
                }
            }
        }
        return offer;
    }

    /**
     * Addressed to this app only. The rescan_package extra names the package to recheck, and it is
     * sent whether or not parsing succeeds.
     */
    public final void broadcastVisualRescan(String packageName) {
        sendBroadcast(new Intent(
                "br.com.obrevex.copilot.teste"
                        + ".VISUAL_RESCAN")
                .setPackage(getPackageName())
                .putExtra(
                        "rescan_package",
                        packageName));
    }

    /**
     * Null becomes "", and " Com.Example.App " becomes "com.example.app". Locale.ROOT keeps
     * lowercasing independent of the device locale.
     */
    public static String normalizeKey(String packageName) {
        return packageName == null
                ? ""
                : packageName.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * The single-mode token is always updated and a null key clears it. The per-package map is
     * written only in multi mode with a non-null key, so null leaves the map unchanged.
     */
    public final void setActiveToken(CacheKey moduleResult) {
        activeToken = moduleResult == null
                ? ""
                : moduleResult.token();
        if (multiAccountMode && moduleResult != null) {
            activeTokens.put(
                    normalizeKey((String) moduleResult.packageName),
                    moduleResult.token());
        }
    }

    /**
     * A package with no entry in activeTokens gives null, and equals(null) is false, so the offer
     * counts as inactive.
     */
    public final boolean isActiveOffer(CacheKey offerKey) {
        return offerKey != null
                && offerKey.token().equals(
                        multiAccountMode
                                ? activeTokens.get(normalizeKey((String) offerKey.packageName))
                                : activeToken);
    }

    /**
     * Cancels every renderer with interruption, then empties the map. onDestroy uses it so no
     * renderer keeps running against a torn-down service.
     */
    public final void cancelPendingFutures() {
        ConcurrentHashMap renderers = pendingFutures;
        for (Future renderer : (Collection<Future>) renderers.values()) {
            if (renderer != null) {
                renderer.cancel(true);
            }
        }
        renderers.clear();
    }

    /**
     * Clearing the frame makes isOfferReady fail for any target already handed out. The
     * OfferNotificationTask3 mode-0 task goes to the front of the main queue so it runs before
     * queued renders.
     */
    public final void invalidateOffer(String reason) {
        synchronized (pendingOffer) {
            pendingOffer.current = null;
        }
        DiagnosticsLog.logEvent(
                this,
                "alert_delivery",
                "invalidated",
                "reason=" + reason);
        mainHandler.postAtFrontOfQueue(
                new OfferNotificationTask3(this, 0));
    }

    /**
     * A completion callback for a tone that has since been replaced or stopped is ignored, so it
     * cannot stop the current alert.
     */
    public final void onToneFinished(ToneGenerator finishedTone) {
        if (finishedTone != alertTone) {
            return;
        }
        stopAlertTone();
    }

    /**
     * Stops any alert tone, then ends the speech preview and clears its queued text and busy
     * state; the TTS engine is stopped only when the controller is not disabled.
     */
    public final void hidePreview() {
        stopAlertTone();
        SpeechController controller = previewController;
        if (controller != null) {
            controller.finish("Prévia interrompida.", false);
            controller.pendingText = null;
            controller.busy = false;
            if (!controller.disabled) {
                TextToSpeech textToSpeech = controller.tts;
                if (textToSpeech != null) {
                    textToSpeech.stop();
                }
            }
        }
    }

    public final void stopAlertTone() {
        if (alertTask != null) {
            mainHandler.removeCallbacks(alertTask);
        }
        if (clearTask != null) {
            mainHandler.removeCallbacks(clearTask);
        }
        // Fields are cleared before the tone is stopped, so a re-entrant onToneFinished sees
        // alertTone as null and returns. stop and release each sit in their own try, so a failing
        // stop still lets release run.
        alertTask = null;
        clearTask = null;
        ToneGenerator finishedTone = alertTone;
        alertTone = null;
        if (finishedTone == null) {
            return;
        }
        try {
            finishedTone.stopTone();
        } catch (RuntimeException ignored) {
        }
        try {
            finishedTone.release();
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Queues a mode-12 BackgroundTask with the given hash, the active account hash and the label.
     * It returns early when the lookup store is missing, the given hash is empty or the active
     * account hash fails isValidHash; a null accountHash would throw at isEmpty.
     */
    public final void submitLookup(
            String accountHash,
            String accountLabel) {
        if (riskLookupProvider == null) {
            return;
        }

        if (accountHash.isEmpty()) {
            return;
        }

        String account =
                AccountContext.hashAccountId(
                        AccountContext.getActiveAccountId(
                                this));

        if (!AccountContext.isValidHash(account)) {
            return;
        }

        alertExecutor.execute(
                new BackgroundTask(
                        this,
                        accountHash,
                        account,
                        accountLabel,
                        12));
    }

    /**
     * Removes every per-package window, clears overlayCleaner and the cached bounds, and detaches
     * the single card view. removeView throws IllegalArgumentException for a view that is not
     * attached, which is ignored.
     */
    public final void tearDownOverlay() {
        ComponentHolder windows = driverWindows;

        if (windows != null) {
            // The keys are copied first, so removeOverlay can change the map without disturbing
            // this loop.
            ArrayList<String> packageNames =
                    new ArrayList<String>(
                            ((LinkedHashMap) windows.quaternary).keySet());
            for (String packageName : packageNames) {
                windows.removeOverlay(packageName);
            }
        }

        overlayCleaner.clear();
        RectCache.lastBounds = null;

        CopilotCardView view = overlayView;
        if (view != null && windowManager != null) {
            view.setRiskAreaAlert(null);
            try {
                windowManager.removeView(overlayView);
            } catch (IllegalArgumentException ignored) {
            }
        }
        overlayView = null;
        overlayLayoutParams = null;
    }


    /**
     * compareAndSet lets one caller start the lifecycle task, while later callers only set
     * restartRequested. If submission fails, as it does on a shut-down executor, the flag is reset
     * so a later call can try again.
     */
    public final void startScan() {
        if (!lifecycleRunning.compareAndSet(
                false,
                true)) {
            restartRequested.set(true);
            return;
        }
        try {
            riskExecutor.execute(
                    new OfferNotificationTask3(this, 6));
        } catch (RuntimeException exception) {
            lifecycleRunning.set(false);
        }
    }

    /**
     * Re-renders driver windows for every tracked session that is visible, has a profile, is
     * active and has a window; it needs an active session, driverWindows and the overlay
     * permission. With forceRender, windows that are snapped and already show the same spec are
     * skipped. Criteria and the risk snapshot are reloaded once, and a card is created only when
     * the fresh evaluation is good.
     */
    public final void refreshOverlays(
            boolean forceRender) {
        if (!CopilotHelper.isCopilotActive(this)
                || driverWindows == null
                || !Settings.canDrawOverlays(this)) {
            return;
        }

        ArrayList<SessionSnapshot> targets =
                new ArrayList<SessionSnapshot>();
        for (String key : (ArrayList<String>) offerTracker.listAllKeys()) {
            SessionSnapshot target =
                    offerTracker.getEntry(key);
            if (forceRender) {
                CacheKey settings = target.settings;
                if (settings != null) {
                    OverlayBubble window =
                            (OverlayBubble) ((LinkedHashMap) driverWindows.quaternary)
                                    .get((String) settings.packageName);
                    if (window != null
                            && ComponentHolder.isSameSpec(
                                    window.gestureHandler,
                                    settings)
                            && window.snapped) {
                        continue;
                    }
                }
            }
            if (target.visible
                    && target.profile != null
                    && isActiveOffer(target.settings)
                    && DriverWindows.getWindowForPackage(
                            key) != null) {
                targets.add(target);
            }
        }
        if (targets.isEmpty()) {
            return;
        }

        AlertSettings criteria =
                criteriaProvider.loadOverflyConfig();
        ScanConfig riskContext = riskSnapshot =
                riskContextProvider.loadRiskAlertSnapshot();
        for (SessionSnapshot snapshot
                : targets) {
            // Checked again because the tracker may have dropped the session while criteria were
            // loading.
            if (!offerTracker.contains(snapshot.settings)) {
                continue;
            }
            MetricData evaluation =
                    RunEvaluator.evaluate(snapshot.profile, criteria);
            if (evaluation == null || !evaluation.isGood()) {
                continue;
            }
            driverWindows.createSourceCard(
                    snapshot.settings,
                    evaluation,
                    criteria,
                    CommunityHelper.buildRiskAreaAlert(
                            riskContext, snapshot.profile));
        }
    }

    /**
     * Rounds dp times density. At density 2.75, 16 dp becomes 44 px.
     */
    public final int dpToPx(int dp) {
        return Math.round(
                dp * getResources()
                        .getDisplayMetrics().density);
    }

    public final int getScreenWidth() {
        return getResources()
                .getDisplayMetrics().widthPixels;
    }

    /**
     * "vertical" prefers 158 dp and anything else 332 dp, capped at the screen width minus 16 dp
     * and never below 1. At density 3 on a 1080 px screen: 996 vs 1032 gives 996; on a 900 px
     * screen: 996 vs 852 gives 852.
     */
    public final int computeOverlayWidth(
            int screenWidth,
            String recommendedArea) {
        int preferredWidth = "vertical".equals(recommendedArea)
                ? 158
                : 332;
        int horizontalMargin = dpToPx(16);
        return Math.max(
                1,
                Math.min(
                        dpToPx(preferredWidth),
                        screenWidth - horizontalMargin));
    }

    /**
     * If the width is unchanged, it only re-derives the docked side for "vertical" from the card's
     * centre. Otherwise it sets the new width, places the card at the right edge (vertical) or
     * centred, docks it right and applies the layout. On a 1080 px screen, width 474 vertical
     * gives x 606, and width 996 otherwise gives x 42.
     */
    public final void resizeOverlayForOrientation(
            String recommendedArea) {
        if (overlayView == null
                || overlayLayoutParams == null
                || windowManager == null) {
            return;
        }

        int screenWidth = getScreenWidth();
        int width = computeOverlayWidth(screenWidth, recommendedArea);
        boolean isVertical = "vertical".equals(recommendedArea);
        int x = isVertical
                ? Math.max(0, screenWidth - width)
                : Math.max(0, (screenWidth - width) / 2);
        WindowManager.LayoutParams floatingLayout = overlayLayoutParams;
        if (floatingLayout.width == width) {

            if ("vertical".equals(recommendedArea)) {
                // The card counts as docked right when its centre is at or past mid-screen: x 100
                // with width 474 gives 337, below 540, so it docks left.
                boolean dockedRight =
                        overlayLayoutParams.x
                                + width / 2
                        >= screenWidth / 2;
                overlayView.setDockedSide(dockedRight);
            }

            return;
        }

        floatingLayout.width = width;
        floatingLayout.x = x;
        overlayView.setDockedSide(true);

        try {
            windowManager.updateViewLayout(
                    overlayView,
                    overlayLayoutParams);
        } catch (RuntimeException exception) {
            Log.w("ObreVex.Overfly",
                    "Redimensionamento do overlay indisponível: "
                                    + exception.getClass().getSimpleName());
        }
    }

    /**
     * Bounds are taken only once the view has been laid out with a positive height. RectCache
     * keeps a copy, so later changes to the local Rect don't reach it.
     */
    public final void captureOverlayBounds() {
        View currentView = overlayView;
        WindowManager.LayoutParams layout =
                overlayLayoutParams;
        if (currentView == null
                || layout == null
                || currentView.getHeight() <= 0) {
            return;
        }

        Rect bounds = new Rect(
                layout.x,
                layout.y,
                layout.x + currentView.getWidth(),
                layout.y + currentView.getHeight());
        RectCache.lastBounds = new Rect(bounds);
    }

    /**
     * Applies the current layout params and then records the bounds even if the update threw, so
     * the cache reflects the intended position.
     */
    public final void updateOverlayPosition() {
        CopilotCardView currentView = overlayView;
        if (currentView == null
                || overlayLayoutParams == null
                || windowManager == null) {
            return;
        }
        try {
            windowManager.updateViewLayout(
                    currentView,
                    overlayLayoutParams);
        } catch (IllegalArgumentException exception) {
            Log.w("ObreVex.Overfly",
                    "Não foi possível mover o Overfly: "
                                    + exception.getClass().getSimpleName());
        }
        captureOverlayBounds();
    }

    /**
     * Logs positive presence evidence at most once per second per package, unless the evidence
     * cancelled an absence. With lastSeen 5 000 and no cancellation, capturedAt 5 600 is skipped
     * and 6 000 is logged. type must be 1 to 5; other values throw NullPointerException.
     */
    public final void recordPositiveEvidence(
            String packageName,
            int type,
            TransitionEvent state,
            long capturedAt) {
        if (state.key == null) {
            return;
        }

        String instanceKey =
                normalizeKey(packageName);
        Long lastSeen =
                (Long) lastEvidenceTimes.get(
                        instanceKey);
        // No máximo um registro por segundo, salvo quando a ausência foi cancelada.
        if (!state.positive
                && lastSeen != null
                && capturedAt - lastSeen < 1_000L) {
            return;
        }

        // Stored before the type switch, so the throttle window starts from this call.
        lastEvidenceTimes.put(
                instanceKey,
                capturedAt);

        String evidence;
        switch (type) {
            case 1:
                evidence = "COMPLETE_OFFER";
                break;
            case 2:
                evidence = "ACCESSIBILITY_HEARTBEAT";
                break;
            case 3:
                evidence = "STRUCTURE_MATCH";
                break;
            case 4:
                evidence = "NOTIFICATION_ACTIVE";
                break;
            case 5:
                evidence = "OCR_MATCH";
                break;
            default:
                throw new NullPointerException();
        }
        String details = buildPresenceDetails(
                state,
                "evidence=" + evidence);
        DiagnosticsLog.logEvent(
                this,
                "presence",
                "positive_evidence",
                details);
    }


}
