/*
 * Keeps a foreground service alive while the runtime is enabled, and shows a floating bubble and a
 * shortcut panel over other apps. Static helpers such as startJourney, stopJourney,
 * setJourneyActive and sendForegroundState write the per-account journey preferences, broadcast
 * state changes and send action intents. onStartCommand handles those intents. It promotes the
 * service to foreground once, refreshes the notification and may queue a sync. It then shows the
 * bubble or removes the overlays, depending on appForeground, MainActivity.inForeground and
 * bubbleSuppressed. Panel work runs on two single-thread executors and reports back through
 * mainHandler, while accountScope, stateVersion and pendingRequestId tie that work to the panel
 * and account it started under.
 */
package br.com.obrevex.copilot;

import app.camera.DispatchAdapter;
import app.camera.callbackFactory;

import app.compat.ForegroundCompat;

import app.notification.NotificationBuilder;

import app.tasks2.BackgroundTask;

import app.sync.SyncTask;

import api.ApiClient;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import app.receivers.ReceiverRegistrar;

import app.overlay.QuickLauncher;
import app.overlay.RecordingStore;
import app.overlay.DiagnosticsLog;
import app.overlay.JourneyPanelView;
import app.overlay.ServiceTicker;
import app.overlay.AccountContext;
import app.overlay.PremiumAccess;
import app.overlay.JourneySync;
import app.overlay.CopilotGeo;
import app.overlay.ScopedTask;
import app.overlay.ForegroundNotifier;
import app.overlay.DelayedBubbleUpdate;
import app.overlay.JourneyUpdateTask;
import app.overlay.ReceiverAction;
import app.overlay.BubbleTouchListener;
import app.overlay.AssetRequestHandler;
import app.overlay.JsonRequestHandler;
import app.overlay.CopilotHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JourneyBubbleService extends Service {
    public static final int DEFAULT_FLAGS;
    /**
     * Runs on the main looper, where the overlay views are added and changed; it carries
     * refreshRunnable and the semaphore polling, and onDestroy clears every callback on it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs snapshot loads and entry submissions one at a time, in the order they were queued.
     */
    public final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Kept apart from worker, so ScopedTask syncs queue behind each other and not behind panel
     * loads or saves.
     */
    public final ExecutorService syncWorker = Executors.newSingleThreadExecutor();
    public WindowManager windowManager;
    public NotificationManager notificationManager;
    /**
     * Set together with bubbleParams only once addView succeeds in showBubble, and cleared
     * together by removeOverlays; a non-null value means the bubble is attached.
     */
    public FrameLayout bubbleLayout;
    public WindowManager.LayoutParams bubbleParams;
    /**
     * A non-null value means the panel is attached. Most panel methods return early when it is
     * null, so they do nothing once hideOverlays has run.
     */
    public JourneyPanelView overlayPanel;
    public WindowManager.LayoutParams panelParams;
    public QuickLauncher quickLauncher;
    /**
     * Set for each intent in onStartCommand; while true, showBubble removes the overlays instead
     * of showing them.
     */
    public boolean appForeground;
    /**
     * Guards the one-time startForeground call, and limits refreshNotification and the STOP path's
     * stopForeground to the time the service is in foreground.
     */
    public boolean foregroundStarted;
    public boolean bubbleSuppressed;
    /**
     * Only onCameraState clears this; while it is true, a newly opened panel starts in the busy
     * "finalizing video" state.
     */
    public boolean recording;
    /**
     * These two flags tell onDestroy which receivers onCreate registered, so it unregisters only
     * those.
     */
    public boolean activeReceiverRegistered;
    public boolean cameraReceiverRegistered;
    /** Read by CommandTask and JourneyUpdateTask; nothing in the code changes it. */
    public static int sequence;
    /**
     * Incremented by every hideOverlays; waitForSemaphore stops polling as soon as the version it
     * was given no longer matches.
     */
    public int stateVersion;
    /**
     * Bumped by each scheduleSnapshotLoad and by hideOverlays, so a load carrying an older id
     * belongs to a superseded request or a closed panel.
     */
    public int pendingRequestId;
    public long snapshotTime;
    /**
     * accountScope is empty while no panel is open. previousScope survives hideOverlays, so
     * showOverlay can tell a reopen for the same account, which keeps the cache, from an account
     * switch, which resets it.
     */
    public String accountScope = "";
    public String previousScope = "";
    /**
     * refreshPanel reads journeySnapshot for startedAt and falls back to the preference value when
     * it is missing or not positive.
     */
    public JSONObject journeySnapshot;
    public JSONObject cachedJourney = new JSONObject();
    /**
     * refreshPanel reads the camera and session fields here: "active", "state", "elapsedMs" and
     * "sessionStartedAt".
     */
    public JSONObject runtimeState = new JSONObject();
    public JSONArray history = new JSONArray();

    /**
     * Posted when the panel opens and removed by hideOverlays.
     */
    public final ServiceTicker refreshRunnable = new ServiceTicker(this, 2);

    /**
     * accountReceiver listens for the account-context and bubble-appearance actions;
     * permissionPinReceiver listens for the camera permission result. Both are registered in
     * onCreate.
     */
    public final ReceiverAction accountReceiver = new ReceiverAction(this, 1);
    public final ReceiverAction permissionPinReceiver = new ReceiverAction(this, 0);

    static {
        DEFAULT_FLAGS = 0;
    }

    /**
     * Throws IllegalStateException when there is no active account or no premium access. If the
     * journey is already active, it only clears "paused" and returns without sending a start
     * intent. Otherwise it writes the active state and broadcasts it before starting the service.
     */
    public static void startJourney(Context activity) {
        if (!AccountContext.hasActiveAccount(activity)) {
            throw new IllegalStateException("Conta autenticada obrigatória para iniciar a Jornada.");
        }
        if (!PremiumAccess.isPremium(activity)) {
            throw new IllegalStateException("Assinatura Premium necessária para iniciar a Jornada.");
        }
        CopilotGeo.requireMasterEnabled(activity);
        if (isJourneyActive(activity)) {
            journeyPrefs(activity).edit().remove("paused").apply();
            return;
        }
        // Stored in startedAt, so refreshPanel can fall back to it when the snapshot has no start
        // time.
        long startedAt = System.currentTimeMillis();
        journeyPrefs(activity).edit()
            .putBoolean("active", true)
            .putBoolean("paused", false)
            .putLong("startedAt", startedAt)
            .apply();
        broadcastState(activity, true);
        Intent intent = new Intent(activity, JourneyBubbleService.class)
            .setAction("br.com.obrevex.copilot.teste.journey.START")
            .putExtra("appForeground", true);
        try {
            activity.startForegroundService(intent);
        } catch (RuntimeException error) {
            journeyPrefs(activity).edit().putBoolean("active", false).remove("paused").remove("startedAt").apply();
            broadcastState(activity, false);
            throw error;
        }
    }

    /**
     * The preferences are written only with an active account, because journeyPrefs is keyed by
     * the account hash. The broadcast and the runtime-changed intent go out either way.
     */
    public static void stopJourney(Context activity) {
        if (AccountContext.hasActiveAccount(activity)) {
            journeyPrefs(activity).edit().putBoolean("active", false).remove("paused").remove("startedAt").apply();
        }
        broadcastState(activity, false);
        sendForegroundState(activity, null);
    }

    /**
     * A null foreground sends the runtime CHANGED action with no extra. True or false sends
     * APP_FOREGROUND or APP_BACKGROUND with the matching "appForeground" extra. When the runtime
     * is disabled, the service is stopped instead.
     */
    public static void sendForegroundState(Context activity, Boolean foreground) {
        Context context = activity.getApplicationContext();
        if (!isRuntimeEnabled(context)) {
            context.stopService(new Intent(context, JourneyBubbleService.class));
            return;
        }
        Intent intent = new Intent(context, JourneyBubbleService.class)
            .setAction(foreground == null ? "br.com.obrevex.copilot.runtime.CHANGED" : foreground ? "br.com.obrevex.copilot.teste.journey.APP_FOREGROUND" : "br.com.obrevex.copilot.teste.journey.APP_BACKGROUND");
        if (foreground != null) {
            intent.putExtra("appForeground", foreground);
        }
        // A RuntimeException from the start request is swallowed, so the caller gets no sign that
        // the intent was not delivered.
        try {
            context.startForegroundService(intent);
        } catch (RuntimeException error) {
        }
    }

    /**
     * Only the panel is hidden here; the bubble stays. The flags bring an existing MainActivity to
     * the top instead of stacking a new one.
     */
    public final void openApp() {
        hideOverlays();
        Intent intent = new Intent(this, MainActivity.class)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            startActivity(intent);
        } catch (RuntimeException error) {
            Toast.makeText(this, "Não foi possível abrir o ObreVex.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The action string reaches MainActivity as the "quickAction" extra of an OPEN_QUICK intent.
     */
    public final void openQuickAction(String action) {
        hideOverlays();
        Intent intent = new Intent(this, MainActivity.class)
            .setAction("br.com.obrevex.copilot.teste.journey.OPEN_QUICK")
            .putExtra("quickAction", action)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            startActivity(intent);
        } catch (RuntimeException error) {
            Toast.makeText(this, "Não foi possível abrir o ObreVex para concluir a autorização.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Full teardown: hides the panel, discards the launcher whether or not a launch is pending,
     * and detaches the bubble. Errors from removeView are ignored, so the fields are still
     * cleared.
     */
    public final void removeOverlays() {
        hideOverlays();
        // The field is nulled before showMessage runs, so any call back into the service during it
        // finds no launcher.
        if (quickLauncher != null) { QuickLauncher item = quickLauncher; quickLauncher = null; item.showMessage("", false); }
        if (bubbleLayout != null && windowManager != null) {
            try { windowManager.removeView(bubbleLayout); } catch (RuntimeException ignored) {}
        }
        bubbleLayout = null;
        bubbleParams = null;
    }

    /**
     * Returns true only when the state ends an ongoing recording, that is, when recording is set
     * and the state is "idle". A null state, a non-idle state or no recording in progress returns
     * false and changes nothing. With a non-empty "error", setBusy gets a null message instead of
     * the saved notice.
     */
    public final boolean onCameraState(JSONObject state) {
        if (!recording || state == null) return false;
        if (!"idle".equals(state.optString("state", ""))) return false;
        recording = false;
        if (overlayPanel == null) return true;
        overlayPanel.clearPendingAction("camera_toggle");
        String error = state.optString("error", "").trim();
        overlayPanel.setBusy(error.isEmpty() ? "Gravação finalizada e salva no histórico local." : null, false);
        return true;
    }

    /**
     * Net of today's entries in cents: incomes add, expenses subtract, and other types are
     * skipped. For example, an income of 5000, an expense of 1200 and a deleted income of 3000
     * give 3800. It returns 0 when there is no "entries" array; journey itself must not be null.
     */
    public static long todayNetCents(JSONObject journey) {
        String today = ApiClient.dateKey(System.currentTimeMillis());
        JSONArray entries = journey.optJSONArray("entries");
        if (entries == null) return 0L;
        long total = 0L;
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            // An entry counts as deleted only when "deletedAt" is present, not JSON null and not
            // an empty string.
            if (entry == null || entry.has("deletedAt") && !entry.isNull("deletedAt") && !entry.optString("deletedAt", "").isEmpty()) continue;
            // The day comes from "dateKey", falling back to "transactionDate"; an entry with
            // neither never matches today.
            if (!today.equals(entry.optString("dateKey", entry.optString("transactionDate", "")))) continue;
            // Negative amounts count as 0, so the sign comes only from "type".
            long value = Math.max(0L, entry.optLong("valueCents", 0L));
            if ("income".equals(entry.optString("type"))) total += value;
            else if ("expense".equals(entry.optString("type"))) total -= value;
        }
        return total;
    }

    // Accepts epoch millis as a number or string, or an ISO-8601 timestamp.
    public static long parseTimestamp(Object value) {
        // Numbers are clamped at 0, so -5 gives 0.
        if (value instanceof Number) return Math.max(0L, ((Number) value).longValue());
        String raw = value == null ? "" : String.valueOf(value).trim();
        // JSONObject.NULL turns into the text "null" through String.valueOf, so it is treated like
        // a missing value.
        if (raw.isEmpty() || "null".equals(raw)) return 0L;
        try { return Math.max(0L, Long.parseLong(raw)); }
        catch (NumberFormatException ignored) {}
        try {
            // A trailing Z becomes +0000, and an offset such as -03:00 becomes -0300, which is the
            // colon-less form the Z pattern letter of SimpleDateFormat parses. A "." anywhere
            // picks the millisecond pattern.
            String normalized = raw.replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
            String pattern = normalized.contains(".") ? "yyyy-MM-dd'T'HH:mm:ss.SSSZ" : "yyyy-MM-dd'T'HH:mm:ssZ";
            SimpleDateFormat parser = new SimpleDateFormat(pattern, Locale.US);
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date parsed = parser.parse(normalized);
            return parsed == null ? 0L : Math.max(0L, parsed.getTime());
        } catch (ParseException error) { return 0L; }
    }

    /**
     * Rounds to the nearest pixel; for example, 58 dp at density 2.75 is 159.5, which becomes 160
     * px.
     */
    public final int dpToPx(int dp) { return Math.round(dp * getResources().getDisplayMetrics().density); }
    /**
     * Both conditions are needed; onStartCommand and sendForegroundState stop the service when
     * this is false.
     */
    public static boolean isRuntimeEnabled(Context context) { return CopilotGeo.isMasterEnabled(context) && PremiumAccess.isPremium(context); }

    /**
     * Returning null means the service can only be started, never bound.
     */
    @Override public final IBinder onBind(Intent intent) { return null; }

    /**
     * Creates the low-importance "active_journey" channel before onStartCommand builds the first
     * notification on it. It then registers both receivers and records that it did, so onDestroy
     * can unregister them.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        if (DiagnosticsLog.isEnabled(this)) DiagnosticsLog.disable(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            NotificationChannel channel = new NotificationChannel("active_journey", "ObreVex em segundo plano", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Mantém o Copiloto e a Jornada disponíveis fora do aplicativo.");
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
        IntentFilter accountFilter = new IntentFilter("br.com.obrevex.copilot.teste.ACCOUNT_CONTEXT_CHANGED");
        accountFilter.addAction("br.com.obrevex.copilot.teste.bubble.APPEARANCE_CHANGED");
        ReceiverRegistrar.register(this, accountReceiver, accountFilter);
        activeReceiverRegistered = true;
        IntentFilter permissionFilter = new IntentFilter("br.com.obrevex.copilot.teste.camera.PERMISSION_RESULT");
        ReceiverRegistrar.register(this, permissionPinReceiver, permissionFilter);
        cameraReceiverRegistered = true;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int sequence) {
        // A null intent, as in a sticky restart, gives an empty action, so appForeground is read
        // from the saved preference further down.
        String action = intent == null ? "" : intent.getAction();
        // STOP clears the journey preferences when an account id exists, removes every overlay and
        // leaves foreground. It returns START_NOT_STICKY, so the system does not restart the
        // service.
        if ("br.com.obrevex.copilot.teste.journey.STOP".equals(action)) {
            String userId = AccountContext.getActiveAccountId(this);
            if (!userId.isEmpty()) journeyPrefs(this).edit().putBoolean("active", false).remove("paused").remove("startedAt").apply();
            broadcastState(this, false); removeOverlays(); ForegroundNotifier.updateSummary(this, 4917, false);
            if (foregroundStarted) stopForeground(STOP_FOREGROUND_REMOVE); foregroundStarted = false; stopSelf(); return START_NOT_STICKY;
        }
        // With the runtime disabled, the service removes its overlays and stops before it ever
        // enters foreground.
        if (!isRuntimeEnabled(this)) { removeOverlays(); stopSelf(); return START_NOT_STICKY; }
        // From API 34 on, foreground start goes through ForegroundCompat; below that, it uses id
        // 4917, the same id refreshNotification posts under.
        if (!foregroundStarted) {
            Notification notification = buildNotification();
            if (Build.VERSION.SDK_INT >= 34) ForegroundCompat.startForeground(this, notification);
            else startForeground(4917, notification);
            foregroundStarted = true;
            ForegroundNotifier.updateSummary(this, 4917, true);
        }
        refreshNotification();
        // A sync is queued only for a valid account hash that JourneySync reports as needing one,
        // and it runs on JourneySync's own executor.
        String scope = AccountContext.hashAccountId(AccountContext.getActiveAccountId(this));
        DispatchAdapter syncCallback = new DispatchAdapter(17, this);
        if (AccountContext.isValidHash(scope) && JourneySync.needsSync(this, scope)) {
            Context applicationContext = getApplicationContext();
            JourneySync.executor.execute(new SyncTask(applicationContext, scope, syncCallback, 20));
        }
        // START reads its extra, which defaults to true; the two APP_ actions set the value
        // directly. Any other action, including CHANGED and an empty one, reads the value
        // setAppForeground stored in "obrevex_floating_runtime".
        if ("br.com.obrevex.copilot.teste.journey.START".equals(action)) appForeground = intent.getBooleanExtra("appForeground", true);
        else if ("br.com.obrevex.copilot.teste.journey.APP_FOREGROUND".equals(action)) appForeground = true;
        else if ("br.com.obrevex.copilot.teste.journey.APP_BACKGROUND".equals(action)) appForeground = false;
        else appForeground = getApplicationContext().getSharedPreferences("obrevex_floating_runtime", MODE_PRIVATE).getBoolean("appForeground", false);
        // While MainActivity is visible the panel is always hidden; the bubble is then removed by
        // showBubble's own check.
        if (MainActivity.inForeground) hideOverlays();
        // The else branch removes the bubble as well as the panel, so a suppressed bubble or a
        // foreground app leaves no overlay at all.
        if (!bubbleSuppressed && !appForeground && CopilotGeo.isMasterEnabled(this)) showBubble();
        else removeOverlays();
        if ("br.com.obrevex.copilot.runtime.CHANGED".equals(action) && overlayPanel != null) scheduleSync();
        // START_STICKY lets the system recreate the service with a null intent after it is killed.
        return START_STICKY;
    }
    /**
     * Cancels pending main-thread work and interrupts both executors before the views go away.
     * Each receiver is unregistered only if its flag is set, with errors ignored, and the overlays
     * are removed last.
     */
    @Override public final void onDestroy() { ForegroundNotifier.updateSummary(this, 4917, false); mainHandler.removeCallbacksAndMessages(null); worker.shutdownNow(); syncWorker.shutdownNow(); if (activeReceiverRegistered) { try { unregisterReceiver(accountReceiver); } catch (RuntimeException ignored) {} activeReceiverRegistered = false; } if (cameraReceiverRegistered) { try { unregisterReceiver(permissionPinReceiver); } catch (RuntimeException ignored) {} cameraReceiverRegistered = false; } removeOverlays(); super.onDestroy(); }

    /**
     * Both broadcasts are limited to this package; every state change also sends
     * NATIVE_RUNTIME_CHANGED for the current account.
     */
    public static void broadcastState(Context activity, boolean active) { activity.sendBroadcast(new Intent("br.com.obrevex.copilot.teste.journey.STATE_CHANGED").setPackage(activity.getPackageName()).putExtra("active", active)); broadcastAccountRuntime(activity); }
    /**
     * Nothing is sent when the active account hash is not valid.
     */
    public static void broadcastAccountRuntime(Context activity) { String scope = AccountContext.getActiveAccountHash(activity); if (!AccountContext.isValidHash(scope)) return; activity.getApplicationContext().sendBroadcast(new Intent("br.com.obrevex.copilot.teste.NATIVE_RUNTIME_CHANGED").setPackage(activity.getPackageName()).putExtra("accountScope", scope)); }
    /**
     * Sent only when scope is still the active account, so data for an account that has since been
     * switched away is not announced.
     */
    public static void broadcastQuickData(Context activity, String scope) {
        if (!AccountContext.isValidHash(scope) || !scope.equals(AccountContext.getActiveAccountHash(activity))) return;
        activity.getApplicationContext().sendBroadcast(new Intent("br.com.obrevex.copilot.teste.QUICK_DATA_CHANGED").setPackage(activity.getPackageName()).putExtra("accountScope", scope));
    }

    /**
     * Each account hash gets its own preferences file, so the "active", "paused" and "startedAt"
     * keys never mix between accounts.
     */
    public static SharedPreferences journeyPrefs(Context activity) { return activity.getApplicationContext().getSharedPreferences(AccountContext.scopedKey("obrevex_journey", AccountContext.getActiveAccountHash(activity)), MODE_PRIVATE); }
    /**
     * Without an active account, isJourneyActive and getStartedAt report false and 0 and never
     * read the preferences.
     */
    public static boolean isJourneyActive(Context activity) { return AccountContext.hasActiveAccount(activity) && journeyPrefs(activity).getBoolean("active", false); }
    public static long getStartedAt(Context activity) { return AccountContext.hasActiveAccount(activity) ? journeyPrefs(activity).getLong("startedAt", 0L) : 0L; }

    /**
     * Persists the flag that onStartCommand falls back to for actions that carry no foreground
     * value.
     */
    public static void setAppForeground(Context activity, boolean foreground) {
        activity.getApplicationContext().getSharedPreferences("obrevex_floating_runtime", MODE_PRIVATE).edit()
            .putBoolean("appForeground", foreground).apply();
    }

    /**
     * Returns false when there is no account, when activation meets a disabled master switch, or
     * when the start request fails. In every case past the account check it first stores
     * appForeground as false. Unlike startJourney, it checks no premium access and throws nothing,
     * and a startedAt of 0 or less means now.
     */
    public static boolean setJourneyActive(Context activity, boolean active, long startedAt) {
        Context context = activity.getApplicationContext();
        if (!AccountContext.hasActiveAccount(context)) {
            return false;
        }
        setAppForeground(context, false);
        SharedPreferences preferences = journeyPrefs(context);
        if (active) {
            if (!CopilotGeo.isMasterEnabled(context)) {
                return false;
            }
            long start = startedAt <= 0L ? System.currentTimeMillis() : startedAt;
            preferences.edit().putBoolean("active", true).putBoolean("paused", false).putLong("startedAt", start).apply();
            broadcastState(context, true);
            Intent intent = new Intent(context, JourneyBubbleService.class)
                .setAction("br.com.obrevex.copilot.teste.journey.START")
                .putExtra("appForeground", false);
            try {
                context.startForegroundService(intent);
                return true;
            } catch (RuntimeException error) {
                preferences.edit().putBoolean("active", false).remove("paused").remove("startedAt").apply();
                broadcastState(context, false);
                return false;
            }
        }
        // Deactivation always returns true, after clearing the preferences, broadcasting and
        // sending the runtime CHANGED intent.
        preferences.edit().putBoolean("active", false).remove("paused").remove("startedAt").apply();
        broadcastState(context, false);
        sendForegroundState(context, null);
        return true;
    }

    /**
     * Shows the toast only when there is an error text, the panel is open, and scope matches both
     * the panel's account and the active account. error must not be null.
     */
    public static void showOfflineSavedNotice(JourneyBubbleService service, String scope, String error) {
        if (!error.isEmpty() && service.overlayPanel != null && scope.equals(service.accountScope)
                && scope.equals(AccountContext.hashAccountId(AccountContext.getActiveAccountId(service)))) {
            Toast.makeText(service, "A Jornada já foi atualizada neste aparelho. O histórico será sincronizado automaticamente quando a conexão responder.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each call takes a new request id, so an older load still in flight carries an id that no
     * longer matches pendingRequestId.
     */
    public final void scheduleSnapshotLoad() {
        if (overlayPanel == null || !AccountContext.isValidHash(accountScope)) return;
        String scope = accountScope;
        int requestId = ++pendingRequestId;
        // Passes the last net figure held (StatusUpdateRunnable keeps it in snapshotTime), which
        // is shown again if the load fails.
        long minimumUpdatedAt = snapshotTime;
        worker.execute(new JourneyUpdateTask(this, minimumUpdatedAt, scope, requestId));
    }

    /**
     * Runs only while a panel is open for a valid account; the scope is captured now, so a later
     * account switch does not change what this task syncs.
     */
    public final void scheduleSync() {
        if (overlayPanel == null || !AccountContext.isValidHash(accountScope)) return;
        String scope = accountScope;
        syncWorker.execute(new ScopedTask(this, scope, 3));
    }

    /**
     * Closes only the panel; the bubble stays. The launcher is discarded only when a launch was
     * pending.
     */
    public final void hideOverlays() {
        // Bumping the version makes any running waitForSemaphore poll stop at its next step.
        stateVersion++;
        if (quickLauncher != null && quickLauncher.launchPending) { QuickLauncher item = quickLauncher; quickLauncher = null; item.showMessage("", false); }
        mainHandler.removeCallbacks(refreshRunnable);
        // Also invalidates any snapshot load started for the panel being closed.
        pendingRequestId++;
        if (overlayPanel != null && windowManager != null) { try { windowManager.removeView(overlayPanel); } catch (RuntimeException ignored) {} }
        // With overlayPanel null, scheduleSnapshotLoad, scheduleSync and submitEntry return early
        // until the panel is shown again.
        overlayPanel = null; panelParams = null; accountScope = "";
    }

    /**
     * Does nothing when it lacks overlay permission or a window manager, when a panel is already
     * open, or when the account hash is invalid. On an account switch it clears the cached journey
     * and snapshot first.
     */
    public final void showOverlay() {
        if (MainActivity.inForeground) { hideOverlays(); return; }
        if (windowManager == null || !android.provider.Settings.canDrawOverlays(this) || overlayPanel != null) return;
        String scope = AccountContext.hashAccountId(AccountContext.getActiveAccountId(this));
        if (!AccountContext.isValidHash(scope)) return;
        if (!scope.equals(previousScope)) { previousScope = scope; cachedJourney = new JSONObject(); snapshotTime = 0L; journeySnapshot = null; }
        accountScope = scope;
        ensureLauncher();
        overlayPanel = new JourneyPanelView(this, new AssetRequestHandler(this));
        refreshPanel();
        // The panel width is the screen width less 24 dp, capped at 560 dp. For example, at 1080
        // px and density 3, that is min(1008, 1680), which gives 1008 px.
        int width = Math.min(getResources().getDisplayMetrics().widthPixels - dpToPx(24), dpToPx(560));
        panelParams = new WindowManager.LayoutParams(width, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
            PixelFormat.TRANSLUCENT);
        panelParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL; panelParams.y = dpToPx(10); panelParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        try {
            // If addView throws, the panel fields are reset, so the next call can try again, and
            // an error toast is shown.
            windowManager.addView(overlayPanel, panelParams);
            if (recording) overlayPanel.setBusy("Finalizando o vídeo no aparelho…", false);
            // refreshRunnable is removed before it is posted, so reopening the panel never leaves
            // two copies queued.
            mainHandler.removeCallbacks(refreshRunnable); mainHandler.post(refreshRunnable); scheduleSnapshotLoad();
        } catch (RuntimeException error) { overlayPanel = null; panelParams = null; Toast.makeText(this, "Não foi possível abrir os atalhos sobre este aplicativo.", Toast.LENGTH_LONG).show(); }
    }

    /**
     * Removes everything when the master switch is off or the app is in front. An existing bubble
     * is only restyled; otherwise a 58 dp white oval with an orange ring is built.
     */
    public final void showBubble() {
        if (!CopilotGeo.isMasterEnabled(this) || MainActivity.inForeground || appForeground) {
            removeOverlays();
            return;
        }
        if (windowManager == null || !Settings.canDrawOverlays(this)) return;
        if (bubbleLayout != null) {
            bubbleLayout.setContentDescription("Abrir atalhos ObreVex");
            if (bubbleLayout.getChildAt(0) instanceof ImageView) {
                AccountContext.applyBubbleStyle(bubbleLayout, (ImageView) bubbleLayout.getChildAt(0), true);
            }
            ensureLauncher();
            return;
        }
        int size = dpToPx(58);
        FrameLayout layout = new FrameLayout(this);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.WHITE);
        background.setStroke(dpToPx(4), Color.rgb(229, 102, 0));
        layout.setBackground(background);
        layout.setElevation(dpToPx(12));
        layout.setContentDescription("Abrir atalhos ObreVex");
        ImageView icon = new ImageView(this);
        icon.setImageResource(R.drawable.ic_bubble_copilot_preto);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setPadding(dpToPx(7), dpToPx(7), dpToPx(7), dpToPx(7));
        layout.addView(icon, new FrameLayout.LayoutParams(size, size));
        AccountContext.applyBubbleStyle(layout, icon, true);
        // FLAG_NOT_FOCUSABLE keeps key input with the app underneath, and FLAG_NOT_TOUCH_MODAL
        // lets touches outside the bubble pass through.
        bubbleParams = new WindowManager.LayoutParams(size, size, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            PixelFormat.TRANSLUCENT);
        bubbleParams.gravity = Gravity.TOP | Gravity.START;
        // The bubble sits 16 dp from the right edge but never less than 12 dp from the left. For
        // example, at 1080 px and density 3, the x position is 1080 - 174 - 48 = 858.
        bubbleParams.x = Math.max(dpToPx(12), getResources().getDisplayMetrics().widthPixels - size - dpToPx(16));
        bubbleParams.y = dpToPx(132);
        // The touch slop is the distance in pixels a touch may move before Android treats it as a
        // drag, and it is handed to the listener.
        int touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        layout.setOnTouchListener(new BubbleTouchListener(this, touchSlop));
        try {
            // bubbleLayout is set only after addView succeeds, so a failed add leaves no
            // half-attached state.
            windowManager.addView(layout, bubbleParams);
            bubbleLayout = layout;
            ensureLauncher();
        } catch (RuntimeException error) {
            bubbleLayout = null;
            bubbleParams = null;
        }
    }

    /**
     * Creates at most one launcher until something clears the field, and only for a valid account
     * hash. If it has no anchor and is not launching, prepare runs at once, and a failure shows a
     * message on the launcher.
     */
    public final void ensureLauncher() {
        if (windowManager == null || quickLauncher != null) return;
        String scope = AccountContext.hashAccountId(AccountContext.getActiveAccountId(this));
        if (!AccountContext.isValidHash(scope)) return;
        quickLauncher = new QuickLauncher(this, windowManager, scope, new ScopedTask(this, scope, 4), new callbackFactory(this, 7, scope));
        if (quickLauncher.anchor == null && !quickLauncher.launching) { try { quickLauncher.prepare(); } catch (RuntimeException error) { quickLauncher.showMessage("Não foi possível preparar o lançamento.", false); } }
    }

    /**
     * Works only while the panel is open for the active account. Only "menu", "income", "expense"
     * and "work" are accepted, and an unready launcher or one without actions shows a session
     * message. A second request is ignored while one is pending or launching. A ready launcher
     * launches at once; otherwise launchRunnable runs after 800 ms.
     */
    public final void launchMenu(String kind) {
        if (overlayPanel == null || windowManager == null || !accountScope.equals(AccountContext.hashAccountId(AccountContext.getActiveAccountId(this)))) return;
        ensureLauncher();
        QuickLauncher current = quickLauncher;
        if (current == null) return;
        if (!("menu".equals(kind) || "income".equals(kind) || "expense".equals(kind) || "work".equals(kind)) || !current.isReady() || current.actions.isEmpty()) { current.showMessage("Abra o ObreVex e confirme sua sessão antes de lançar.", false); return; }
        if (current.launchPending || current.launching) return;
        current.launchPending = true; current.pendingKind = kind;
        if (current.anchor == null) { try { current.prepare(); } catch (RuntimeException error) { current.showMessage("Não foi possível preparar o lançamento.", false); } }
        if (!current.launching) {
            if (current.ready) current.launch();
            else current.handler.postDelayed(current.launchRunnable, 800L);
        }
    }
    /**
     * The start time comes from the snapshot, then from the preferences. The camera state comes
     * from runtimeState, falling back to RecordingStore when "active" is missing. A pending action
     * is kept only while its target is on: a pending "copilot_toggle" with the copilot disabled is
     * cleared, and so is any unknown action.
     */
    public final void refreshPanel() { if (overlayPanel == null) return; JSONObject journey = journeySnapshot; long startedAt = journey != null ? parseTimestamp(journey.opt("startedAt")) : 0L; if (startedAt <= 0L) startedAt = getStartedAt(this); long uploadedMs = runtimeState.optLong("elapsedMs", 0L); long sessionStartedAt = runtimeState.optLong("sessionStartedAt", 0L); long elapsedMs = runtimeState.optBoolean("active", false) && sessionStartedAt > 0L ? Math.max(uploadedMs, System.currentTimeMillis() - sessionStartedAt) : uploadedMs; boolean active = isJourneyActive(this); boolean semaphoreEnabled = CopilotHelper.isCopilotEnabled(this); boolean semaphoreActive = CopilotHelper.isCopilotActive(this); boolean cameraActive = runtimeState.optBoolean("active", RecordingStore.isRecordingActiveFor(this, true)); String histState = runtimeState.optString("state", "idle"); overlayPanel.currentScreen = "home"; overlayPanel.journeyActive = active; overlayPanel.semaphoreEnabled = semaphoreEnabled; overlayPanel.semaphoreActive = semaphoreActive; overlayPanel.cameraActive = cameraActive; if (!overlayPanel.pendingAction.isEmpty()) { boolean resolved = "journey_toggle".equals(overlayPanel.pendingAction) ? overlayPanel.journeyActive : "copilot_toggle".equals(overlayPanel.pendingAction) ? overlayPanel.semaphoreEnabled : "camera_toggle".equals(overlayPanel.pendingAction) && overlayPanel.cameraActive; if (!resolved) overlayPanel.clearPendingAction(overlayPanel.pendingAction); } overlayPanel.showHome(); }
    /**
     * The panel shows busy before the work is queued, and the task carries the scope captured at
     * submission.
     */
    public final void submitEntry(String kind, JsonRequestHandler entry) { if (overlayPanel == null || !AccountContext.isValidHash(accountScope)) return; String scope = accountScope; overlayPanel.setBusy("Salvando na sua conta…", true); worker.execute(new BackgroundTask(this, entry, scope, kind, 7)); }
    /**
     * A non-empty "error" is shown as an error status; otherwise the saved-to-history notice is
     * shown.
     */
    public final void showRecordingResult(JSONObject result) { if (overlayPanel == null || result == null) return; String error = result.optString("error", "").trim(); if (!error.isEmpty()) overlayPanel.setStatus(error, true); else overlayPanel.setStatus("Gravação finalizada e salva no histórico local.", false); }
    /**
     * Reposting under id 4917 replaces the foreground notification, and FLAG_ONLY_ALERT_ONCE keeps
     * each update from alerting again.
     */
    public final void refreshNotification() { if (!foregroundStarted || notificationManager == null) return; notificationManager.notify(4917, buildNotification()); ForegroundNotifier.updateSummary(this, 4917, true); }

    // Polls every 200 ms until the Semaphore services connect or the deadline passes.
    public final void waitForSemaphore(String scope, long deadline, int attempt, int version) { if (overlayPanel == null || version != stateVersion || !scope.equals(AccountContext.hashAccountId(AccountContext.getActiveAccountId(this)))) return; if (CopilotHelper.isCopilotActive(this)) { overlayPanel.setBusy("Semáforo ativo.", false); refreshPanel(); refreshNotification(); setAppForeground(this, false); sendForegroundState(this, false); return; } if (System.currentTimeMillis() >= deadline) { CopilotHelper.setCopilotEnabled(this, false); overlayPanel.clearPendingAction("copilot_toggle"); overlayPanel.setBusy("O Android não conectou os serviços do Semáforo.", false); refreshPanel(); overlayPanel.setStatus("Semáforo não ativado. Confira Acessibilidade e acesso às notificações.", true); return; } if (attempt > 0 && attempt % 5 == 0) OfferNotificationService.rearmListener(this); mainHandler.postDelayed(new DelayedBubbleUpdate(this, scope, deadline, attempt, version), 200L); }
    /**
     * The title is picked in priority order, so all three features active gives the
     * journey-and-copilot title, and journey plus camera gives the journey-and-camera one. The
     * text prefers journey, then camera, then copilot. Request code 4918 with FLAG_UPDATE_CURRENT
     * makes each rebuild replace the previous open action.
     */
    public final Notification buildNotification() {
        boolean journey = isJourneyActive(this); boolean semaphore = CopilotHelper.isCopilotActive(this); boolean camera = RecordingStore.isRecordingActiveFor(this, true);
        PendingIntent open = PendingIntent.getActivity(this, 4918, new Intent(this, MainActivity.class).setAction(journey ? "br.com.obrevex.copilot.teste.journey.OPEN" : "br.com.obrevex.copilot.teste.copilot.OPEN").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String title = journey && semaphore ? "Jornada e Copiloto ativos" : journey && camera ? "Jornada e Câmera ativas" : semaphore && camera ? "Copiloto e Câmera ativos" : journey ? "Jornada ObreVex ativa" : semaphore ? "Copiloto ObreVex ativo" : "Câmera ObreVex ativa";
        String text = journey ? "Tempo de trabalho sendo registrado." : camera ? "A gravação protegida está ativa neste aparelho." : semaphore ? "Análise de corridas ativa." : "Atalho MK ativo. Escolha os recursos que deseja ligar.";
        NotificationBuilder builder = new NotificationBuilder(this, "active_journey");
        builder.notification.icon = R.drawable.ic_stat_meta_km;
        builder.contentTitle = NotificationBuilder.limitCharSequenceLength(title);
        builder.contentText = NotificationBuilder.limitCharSequenceLength(text);
        builder.contentIntent = open;
        builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
        builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
        builder.category = "service";
        builder.groupKey = "obrevex_runtime_services";
        builder.sortKey = "2-controls";
        builder.visibility = Notification.VISIBILITY_PUBLIC;
        // A when of 0 together with showWhen false keeps any timestamp off the ongoing
        // notification.
        builder.notification.when = 0L;
        builder.showWhen = false;
        return builder.build();
    }
}
