/*
 * Runs the account-scoped community monitor as a foreground service and publishes its status as
 * JSON snapshots to an AlertOverlay. The static start() checks the preferences and launches the
 * service with the active account's hash as its scope. onStartCommand then validates that scope,
 * goes foreground, sets the shared instance, publishes a "waiting" state and posts the ticker on
 * the main thread and a task on the worker thread. publishState replaces the whole snapshot, while
 * updateDirection adds arrow fields to the current one. Pausing goes through the static muted and
 * pauseUntilMs fields. shutdown() marks the service stopped and calls stopSelf, and onDestroy
 * releases everything.
 */
package br.com.obrevex.copilot;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import tasks.LongPressTask;

import receivers.ReceiverRegistrar;

import foreground.ForegroundServiceStarter;

import app.overlay.AccountContext;
import app.overlay.AlertOverlay;
import app.overlay.AlertThrottle;
import app.overlay.AreaUtils;
import app.overlay.CommunityHelper;
import app.overlay.CommunityMonitorTask;
import app.overlay.ForegroundNotifier;
import app.overlay.Hysteresis;
import app.overlay.LocationForwarder;
import app.overlay.Measurement;
import app.overlay.OrientationListener;
import app.overlay.PremiumAccess;
import app.overlay.ServiceStopReceiver;
import app.overlay.ServiceTicker;
import app.overlay.SirenPlayer;
import app.overlay.TerritoryIndex;

import notifications.NotificationBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class CommunityMonitorService extends Service {

    /**
     * The notification's stop button sends this action back to onStartCommand, which turns
     * monitoring off for the matching account before shutting down.
     */
    private static final String STOP_ACTION =
            "br.com.obrevex.copilot.teste.community.STOP";
    private static final String ACCOUNT_CHANGED_ACTION =
            "br.com.obrevex.copilot.teste.ACCOUNT_CONTEXT_CHANGED";
    private static final String JOURNEY_STATE_CHANGED_ACTION =
            "br.com.obrevex.copilot.teste.journey.STATE_CHANGED";
    private static final String PRODUCT_PREFS = "community_mapping_v1";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_PAUSE_MINUTES = "pauseMinutes";
    private static final String EXTRA_SCOPE = "scope";
    private static final String NOTIFICATION_CHANNEL = "community_mapping";
    private static final String NOTIFICATION_GROUP = "obrevex_runtime_services";
    private static final int NOTIFICATION_ID = 4963;
    private static final int MUTE_DEFAULT_MINUTES = 2;
    /**
     * A target bearing older than 20 s turns the arrow and the compass off in updateDirection.
     */
    private static final long ARROW_MAX_FIX_AGE_MS = 20_000L;
    /**
     * Compass readings older than 2 s are not used, so the heading falls back to the GPS bearing
     * or to north.
     */
    private static final long COMPASS_MAX_SAMPLE_AGE_MS = 2_000L;
    private static final long GPS_BEARING_MAX_AGE_MS = 10_000L;

    /**
     * Set only after startForeground succeeds and cleared in onDestroy only if it still points
     * here, so a non-null value means a service that has gone foreground.
     */
    public static volatile CommunityMonitorService instance;
    /**
     * Static, so pause state is shared with callers that have no service reference; isPaused
     * clears muted once elapsedRealtime reaches pauseUntilMs.
     */
    public static volatile boolean muted;
    public static volatile long pauseUntilMs;

    public int attemptCount;
    public HandlerThread workerThread;
    public Handler workerHandler;
    /**
     * Read from several threads; its version is published as "candidates", and it is set to null
     * on destroy.
     */
    public volatile TerritoryIndex territoryIndex;
    public LocationManager locationManager;
    public AlertOverlay callback;
    public volatile long lastLocationTime;
    public long startTime;
    public boolean receiverRegistered;
    public boolean foregroundStarted;
    public boolean activeFlag;
    /**
     * Once true, publishState, updateDirection and canMonitor stop doing work, so late callbacks
     * during teardown have no effect.
     */
    public volatile boolean stopped;
    public SirenPlayer locationTracker;
    public OrientationListener compassTracker;
    /**
     * Bearing to the target for the arrow; it is cleared when a phase outside
     * near/boundary/confirming/inside is published.
     */
    public Double targetBearing;
    public Double gpsBearing;
    public long lastFixTime;
    public long gpsBearingTime;
    public boolean alertShown;
    public long lastUpdateTime;
    public long activeSinceTime;
    /** elapsedRealtime of the last community refresh the ticker started. */
    public long timer;
    public long fixCount;
    public long totalGeometryNs;
    public volatile long activeSince;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public String scope = "";
    // Último estado publicado para o overlay.
    public volatile JSONObject state = new JSONObject();
    /**
     * onDestroy and shutdown hold this lock while removing location updates; onDestroy also sets
     * stopped inside it.
     */
    public final Object lock = new Object();
    public JSONObject lastPayload = new JSONObject();
    public final AlertThrottle alertThrottle = new AlertThrottle();
    public String pendingKey = "";
    public String pendingTitle = "";
    /**
     * Published as "intervalMs" in every snapshot; it starts at 3 s.
     */
    public long intervalMs = 3000L;
    public final Hysteresis hysteresis = new Hysteresis();
    public final Measurement measurement;
    public String pendingDetail;
    public Set<String> selectedIds;
    public String lastAlertKey;
    public final ServiceStopReceiver stateReceiver;
    public final LocationForwarder locationListener;
    public final ServiceTicker startRunnable;

    /**
     * The receiver, the location forwarder and the ticker are built with this service, so they are
     * created before onCreate and registered later.
     */
    public CommunityMonitorService() {
        Measurement initial = new Measurement();
        initial.label = "";
        measurement = initial;
        pendingDetail = "";
        selectedIds = Collections.emptySet();
        new HashMap<>();
        lastAlertKey = "";
        stateReceiver = new ServiceStopReceiver(this, 3);
        locationListener = new LocationForwarder(this, 1);
        startRunnable = new ServiceTicker(this, 1);
    }

    /**
     * True only when a live, non-stopped instance exists whose scope equals the active account's
     * hash; the shortcut activity polls this to confirm that startup worked.
     */
    public static boolean isMonitoringFor(Context context) {
        CommunityMonitorService service = instance;
        return service != null && !service.stopped
                && service.scope.equals(AccountContext.getActiveAccountHash(context));
    }

    /**
     * Starts the service only when community mode is on, an account is active and premium is
     * available; if any of these fails, the running service is stopped.
     */
    public static void start(Context context) {
        if (CommunityHelper.isCommunityEnabled(context)
                && AccountContext.hasActiveAccount(context)
                && PremiumAccess.isPremium(context)) {
            // Launching also requires the main activity in the foreground, overlay permission and
            // no monitor for this account yet; otherwise the call returns without stopping a
            // running service.
            if (MainActivity.inForeground && CommunityHelper.canShowOverlay(context)
                    && !isMonitoringFor(context)) {
                // The demo service is stopped first so that it and the real monitor do not run at
                // once.
                CommunityDemoService.stop(context);
                try {
                    context.startForegroundService(new Intent(context, CommunityMonitorService.class)
                            .putExtra(EXTRA_SCOPE, AccountContext.hashAccountId(
                                    AccountContext.getActiveAccountId(context))));
                } catch (RuntimeException ignored) {
                    // best-effort
                }
            }
            return;
        }
        stop(context);
    }

    /**
     * Does nothing without a running instance. It sets the deadline, mutes, stops the siren and
     * posts task 6 to the main thread.
     */
    public static void pause(int minutes) {
        CommunityMonitorService service = instance;
        if (service == null) return;
        // minutes is raised to at least 1, so pause(0) gives elapsedRealtime + 60,000 ms.
        pauseUntilMs = SystemClock.elapsedRealtime()
                + Math.max(1, minutes) * 60_000L;
        muted = true;
        SirenPlayer tracker = service.locationTracker;
        if (tracker != null) tracker.stopPlayback();
        service.mainHandler.post(new CommunityMonitorTask(service, 6));
    }

    /** Alterna a pausa: pausa se ativa; retoma se já pausada. */
    public static void togglePause() {
        CommunityMonitorService service = instance;
        if (service == null) return;
        // isPaused runs first so that an expired pause counts as active and a toggle then starts a
        // new pause.
        if (isPaused()) {
            muted = false;
            pauseUntilMs = 0L;
        } else {
            // The pause length comes from the pauseMinutes preference and defaults to 2 minutes.
            pause(CommunityHelper.getPrefs(service).getInt(
                    KEY_PAUSE_MINUTES, MUTE_DEFAULT_MINUTES));
        }
        AlertOverlay overlay = service.callback;
        if (overlay != null) overlay.update(service.state);
    }

    /** Encerra a pausa quando o prazo expira. */
    public static boolean isPaused() {
        // The expiry check has a side effect: once the deadline has passed, it clears muted
        // itself.
        if (muted && SystemClock.elapsedRealtime() >= pauseUntilMs) {
            muted = false;
        }
        return muted;
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, CommunityMonitorService.class));
    }

    /** Atualiza a seta: bússola, depois rumo do GPS, senão norte. */
    public final void updateDirection() {
        // Points the arrow from the best heading source and writes the result into the current
        // state object rather than a new snapshot, so the fields set by publishState are kept.
        if (!stopped && compassTracker != null) {
            Double target = this.targetBearing;
            boolean active;
            // The compass listener stays enabled only while a target bearing exists, the last fix
            // is under 20 s old and monitoring is still allowed.
            if (target != null
                    && SystemClock.elapsedRealtime() - lastFixTime < ARROW_MAX_FIX_AGE_MS
                    && canMonitor()) {
                active = true;
            } else {
                active = false;
            }
            compassTracker.setEnabled(active);
            if (!active) {
                return;
            }
            OrientationListener compass = compassTracker;
            Double heading;
            // The compass is trusted only when it is registered, has at least 2 samples, its
            // newest sample is under 2 s old and the smoothed heading is finite; the declination
            // is then added.
            if (compass.registered && compass.sampleCount >= 2
                    && SystemClock.elapsedRealtime() - compass.lastSampleTime < COMPASS_MAX_SAMPLE_AGE_MS
                    && Double.isFinite(compass.smoothedHeading)) {
                heading = AreaUtils.normalizeAngle(compass.smoothedHeading + compass.declination);
            } else {
                heading = null;
            }
            String source = heading != null ? "compass" : "north";
            // The GPS bearing is used only when the compass is unusable and the bearing is under
            // 10 s old.
            if (heading == null && gpsBearing != null
                    && SystemClock.elapsedRealtime() - gpsBearingTime < GPS_BEARING_MAX_AGE_MS) {
                heading = gpsBearing;
                source = "gps";
            }
            double bearing = this.targetBearing;
            // The arrow angle is relative to the heading: a target of 90 with a heading of 30
            // gives normalizeAngle(60). With no heading the raw bearing is used and "direction" is
            // false.
            double angle = heading != null
                    ? AreaUtils.normalizeAngle(bearing - heading.doubleValue())
                    : bearing;
            try {
                state.put("direction", heading != null);
                state.put("angle", angle);
                state.put("headingSource", source);
                state.put("compassAvailable", compassTracker.sensor != null);
            } catch (JSONException ignored) {
                // best-effort
            }
            AlertOverlay overlay = callback;
            if (overlay != null) overlay.update(state);
        }
    }

    /**
     * Builds a fresh snapshot and replaces state with it, so keys written only by updateDirection
     * (headingSource, compassAvailable) are dropped until the next arrow update.
     */
    public final void publishState(String phase, String title, String detail,
            Double angle, boolean direction) {
        if (stopped) {
            return;
        }
        // Phases outside these four have no target, so the bearing is cleared and the compass is
        // turned off to stop sensor work.
        if (!"near".equals(phase) && !"boundary".equals(phase)
                && !"confirming".equals(phase) && !"inside".equals(phase)) {
            targetBearing = null;
            OrientationListener compass = compassTracker;
            if (compass != null) compass.setEnabled(false);
        }
        JSONObject snapshot = new JSONObject();
        try {
            snapshot.put("muted", isPaused());
            snapshot.put("selectedCount", selectedIds.size());
            snapshot.put("fixes", this.fixCount);
            // The index version is reported as "candidates", or 0 before the index is loaded.
            snapshot.put("candidates", territoryIndex != null ? territoryIndex.version : 0);
            long fixes = this.fixCount;
            // The average is converted from ns to ms: 45,000,000 ns over 3 fixes gives 45 / 3 = 15
            // ms, and 0 fixes gives 0.0 instead of a division by zero.
            snapshot.put("meanGeometryMs", fixes == 0L ? 0.0 : totalGeometryNs / 1E06 / fixes);
            snapshot.put("intervalMs", intervalMs);
            // Time since going foreground, in whole seconds, or 0 if the service never went
            // foreground.
            snapshot.put("activeSeconds", activeSince != 0L
                    ? (SystemClock.elapsedRealtime() - activeSince) / 1000L : 0L);
            snapshot.put("phase", phase);
            snapshot.put("title", title);
            snapshot.put("detail", detail);
            snapshot.put("direction", direction);
            if (angle != null) {
                snapshot.put("angle", angle);
            }
        } catch (JSONException ignored) {
            // best-effort
        }
        state = snapshot;
        AlertOverlay overlay = callback;
        if (overlay != null) overlay.update(snapshot);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // The siren's stop callback is tied to alertThrottle, and the compass listener is given
        // task 1 of this service.
        SirenPlayer tracker = locationTracker = new SirenPlayer(this);
        tracker.stopCallback = new LongPressTask(2, alertThrottle);
        compassTracker = new OrientationListener(this,
                new CommunityMonitorTask(this, 1));
        muted = false;
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        callback = new AlertOverlay(this, false);
        // Work posted to workerHandler runs on this background-priority thread, off the main
        // thread.
        workerThread = new HandlerThread("Rotamax-community-local",
                Process.THREAD_PRIORITY_BACKGROUND);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());

        // One receiver handles both account changes and journey state changes; receiverRegistered
        // tells onDestroy to unregister it.
        IntentFilter filter = new IntentFilter(ACCOUNT_CHANGED_ACTION);
        filter.addAction(JOURNEY_STATE_CHANGED_ACTION);
        ReceiverRegistrar.register(this, stateReceiver, filter);
        receiverRegistered = true;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent means the system restarted the service with nothing to do, so it stops
        // instead of running without a scope.
        if (intent == null) {
            shutdown();
            return START_NOT_STICKY;
        }
        if (STOP_ACTION.equals(intent.getAction())) {
            // The enabled flag is cleared only when this service's scope matches the active
            // account and an account id exists, so one account's stop cannot turn off another's
            // setting.
            if (scope.equals(
                    AccountContext.hashAccountId(
                            AccountContext.getActiveAccountId(this)))
                    && !AccountContext.getActiveAccountId(this).isEmpty()) {
                getSharedPreferences(
                        AccountContext.scopedKey(
                                PRODUCT_PREFS,
                                AccountContext.getActiveAccountHash(this)),
                                MODE_PRIVATE)
                        .edit()
                        .putBoolean(
                                KEY_ENABLED,
                                false)
                        .apply();
            }
            shutdown();
            return START_NOT_STICKY;
        }

        String requestedScope = intent.getStringExtra(EXTRA_SCOPE);
        if (requestedScope == null) requestedScope = "";
        // A start request for a different account while already foreground shuts the service down
        // instead of switching scope.
        if (foregroundStarted && !scope.equals(requestedScope)) {
            shutdown();
            return START_NOT_STICKY;
        }
        scope = requestedScope;
        // canMonitor checks the newly assigned scope, so a blank or stale scope stops the service
        // here.
        if (!canMonitor()
                || !CommunityHelper.canShowOverlay(this)) {
            shutdown();
            return START_NOT_STICKY;
        }
        // Repeated starts for the same scope do nothing more once the service is foreground.
        if (foregroundStarted) return START_NOT_STICKY;

        NotificationManager manager = getSystemService(NotificationManager.class);
        // The channel is low importance and has no sound, vibration or badge, so the ongoing
        // notification stays quiet.
        NotificationChannel channel = new NotificationChannel(
                NOTIFICATION_CHANNEL,
                "Copiloto Área de Risco",
                NotificationManager.IMPORTANCE_LOW);
        channel.setSound(null, null);
        channel.enableVibration(false);
        channel.setShowBadge(false);
        manager.createNotificationChannel(channel);

        PendingIntent openIntent = PendingIntent.getActivity(
                this,
                NOTIFICATION_ID,
                new Intent(this, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);
        // Both PendingIntents use NOTIFICATION_ID as the request code; one targets an activity and
        // the other this service, so they do not replace each other.
        PendingIntent stopIntent = PendingIntent.getService(
                this,
                NOTIFICATION_ID,
                new Intent(this, CommunityMonitorService.class)
                        .setAction(STOP_ACTION),
                PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);
        NotificationBuilder builder = new NotificationBuilder(
                this,
                NOTIFICATION_CHANNEL);
        builder.notification.icon = R.drawable.ic_stat_community_mapping;
        builder.contentTitle = NotificationBuilder.limitLength("Copiloto Área de Risco • TESTE");
        builder.contentText = NotificationBuilder.limitLength("Monitoramento local ativo. Toque para abrir.");
        builder.contentIntent = openIntent;
        builder.addAction(0, stopIntent, "Desligar identificação");
        builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
        builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
        builder.groupKey = NOTIFICATION_GROUP;
        Notification notification = builder.build();

        try {
            if (Build.VERSION.SDK_INT
                    >= Build.VERSION_CODES.Q) {
                ForegroundServiceStarter.start(
                        this, notification);
            } else {
                startForeground(
                        NOTIFICATION_ID,
                        notification);
            }
            // The flags, instance and activeSince are set only after going foreground succeeds; a
            // failure falls through to shutdown with instance left unset.
            foregroundStarted = true;
            instance = this;
            activeSince = SystemClock.elapsedRealtime();
            ForegroundNotifier.updateSummary(
                    this,
                    NOTIFICATION_ID,
                    true);
            // The "waiting" state is shown before the ticker and the worker task are posted, so
            // the overlay has content at once.
            publishState("waiting", "Preparando identificação",
                    "Carregando a base territorial do RJ neste aparelho.",
                    null, false);
            mainHandler.post(startRunnable);
            workerHandler.post(new CommunityMonitorTask(this, 2));
        } catch (RuntimeException error) {
            shutdown();
        }
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onDestroy() {
        // Setting stopped under the lock before removing location updates keeps callbacks that
        // take the same lock from running after teardown starts.
        synchronized (lock) {
            stopped = true;
            if (locationManager != null) {
                try {
                    locationManager.removeUpdates(locationListener);
                } catch (RuntimeException ignored) {
                    // best-effort
                }
            }
        }
        if (instance == this) {
            instance = null;
        }
        // Pending callbacks are removed before quitSafely so that queued ticker and worker tasks
        // never run on a destroyed service.
        mainHandler.removeCallbacksAndMessages(null);
        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
        }
        if (workerThread != null) workerThread.quitSafely();
        if (receiverRegistered) unregisterReceiver(stateReceiver);
        if (callback != null) callback.hide();
        // The notification summary is updated and removed only if the service actually went
        // foreground.
        if (foregroundStarted) {
            ForegroundNotifier.updateSummary(
                    this,
                    NOTIFICATION_ID,
                    false);
            stopForeground(STOP_FOREGROUND_REMOVE);
        }
        // The siren player is stopped, disabled and detached from its listener and stop callback
        // so it cannot play or call back after destroy.
        SirenPlayer tracker = locationTracker;
        if (tracker != null) {
            tracker.stopPlayback();
            tracker.disabled = true;
            tracker.listener = null;
            tracker.stopCallback = null;
        }
        if (compassTracker != null) compassTracker.setEnabled(false);
        targetBearing = null;
        gpsBearing = null;
        territoryIndex = null;
        super.onDestroy();
    }

    public final void shutdown() {
        // stopped is set before stopSelf, so the service goes inert at once even though onDestroy
        // runs later.
        stopped = true;
        if (callback != null) callback.hide();
        synchronized (lock) {
            if (locationManager != null) {
                try {
                    locationManager.removeUpdates(locationListener);
                } catch (RuntimeException ignored) {
                    // best-effort
                }
            }
        }
        stopSelf();
    }

    /**
     * Requires a non-empty scope equal to the active account's hash, community mode on, a
     * non-empty account id and premium; it is checked both at start and on every arrow update.
     */
    public final boolean canMonitor() {
        return !stopped && !scope.isEmpty()
                && scope.equals(
                        AccountContext.hashAccountId(
                                AccountContext.getActiveAccountId(
                                        this)))
                && CommunityHelper.isCommunityEnabled(this) && !AccountContext.getActiveAccountId(this).isEmpty()
                && PremiumAccess.isPremium(this);
    }

}
