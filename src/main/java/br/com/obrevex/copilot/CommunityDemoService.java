/*
 * Runs a foreground area simulator that is tied to the account hash taken when it first starts. A
 * start is refused when there is no active account, when notification or overlay permission is
 * missing, or when `CommunityMonitorService` is already monitoring. Once it runs, later start
 * commands only pause, resume or restart the session clock. The static `instance` is published
 * only after foreground promotion. Readers on other threads use it through `isActiveForAccount`
 * and `snapshotStatus`. `tickTask` runs on the main handler, and `onDestroy` cancels it, silences
 * the siren and clears shared state.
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
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import compat.ReceiverRegistrar;

import app.overlay.ServiceStopReceiver;
import app.overlay.AlertThrottle;
import app.overlay.SirenPlayer;
import app.overlay.ServiceTicker;
import app.overlay.AccountContext;
import app.overlay.AlertOverlay;
import app.overlay.CommunityHelper;

import notification.NotificationBuilder;

import platform.ForegroundHelper;

import org.json.JSONObject;

/**
 * Simulador de áreas em primeiro plano, vinculado à conta ativa no momento em que inicia.
 */
public final class CommunityDemoService extends Service {
  /**
   * `ACTION_STOP` is the action carried by the notification's "Encerrar" button.
   */
  public static final String ACTION_STOP = "stop", ACTION_PAUSE = "community_demo_pause",
      ACTION_RESUME = "community_demo_resume", ACTION_RESTART = "community_demo_restart";

  /**
   * Tied to the main looper, so the ticker runs on the UI thread. `onDestroy` removes all of its
   * pending posts.
   */
  public final Handler handler = new Handler(Looper.getMainLooper());
  public final AlertThrottle stateTracker = new AlertThrottle();
  public boolean foregroundStarted;
  public AlertOverlay overlayController;
  /**
   * All three values are `elapsedRealtime` milliseconds, which keeps paused time apart from
   * session time.
   */
  public long sessionStart, pausedAt, pausedTotal;
  public boolean paused;
  /**
   * -1 means no area yet, and a restart sets it back to that.
   */
  public int currentArea = -1;
  public String accountScope = "";
  /**
   * Volatile, so static readers on other threads see the latest object reference.
   */
  public volatile JSONObject statusJson = new JSONObject();
  public SirenPlayer sirenPlayer;
  public long createdAtElapsed;
  public boolean receiverRegistered;
  public final ServiceStopReceiver accountChangeReceiver = new ServiceStopReceiver(this, 2);
  public final ServiceTicker tickTask = new ServiceTicker(this, 0);

  /**
   * Holds a value only between successful foreground promotion and `onDestroy`.
   */
  public static volatile CommunityDemoService instance;

  /** O simulador só reflete a conta ativa: status/lifecycle de um serviço de OUTRA conta tratam como ausente. */
  public static boolean isActiveForAccount(Context context) {
    return instance != null && instance.accountScope.equals(AccountContext.getActiveAccountHash(context));
  }

  /** Cópia isolada do último status do simulador (vazio se o serviço está parado ou é de outra conta). */
  public static JSONObject snapshotStatus(Context context) {
    // Copies through a `toString` round trip, so callers never hold the live object. Any exception
    // gives an empty object.
    try { return isActiveForAccount(context) ? new JSONObject(instance.statusJson.toString()) : new JSONObject(); }
    catch (Exception ignored) { return new JSONObject(); }
  }

  public static void stop(Context context) {
    context.stopService(new Intent(context, CommunityDemoService.class));
  }

  @Override public final void onCreate() {
    super.onCreate();
    overlayController = new AlertOverlay(this, true);
    sirenPlayer = new SirenPlayer(this);
    // Resets the alert throttle whenever the siren stops.
    sirenPlayer.stopCallback = stateTracker::reset;
    createdAtElapsed = SystemClock.elapsedRealtime();
    IntentFilter filter = new IntentFilter("br.com.obrevex.copilot.teste.ACCOUNT_CONTEXT_CHANGED");
    ReceiverRegistrar.register(this, accountChangeReceiver, filter);
    receiverRegistered = true;
  }

  @Override public final IBinder onBind(Intent intent) { return null; }

  @Override public final int onStartCommand(Intent intent, int flags, int startId) {
    // Sem conta ativa, sem permissões ou com o monitor real ativo, o simulador não sobe.
    if (intent == null || ACTION_STOP.equals(intent.getAction())
        || CommunityMonitorService.isMonitoringFor(this) || AccountContext.getActiveAccountId(this).isEmpty()
        || !CommunityHelper.hasNotificationPermission(this) || !Settings.canDrawOverlays(this)) {
      // Reached for `ACTION_STOP` too, and it also ends a running service when a later command
      // fails any of these checks.
      stopSelf();
      return START_NOT_STICKY;
    }
    // Serviço já em execução: trata apenas as ações de pausar, retomar e reiniciar.
    if (instance == this) {
      String action = intent.getAction();
      // For example, pausing at 10,000 ms and resuming at 13,000 ms adds 3,000 to `pausedTotal`
      // below.
      if (ACTION_PAUSE.equals(action) && !paused) { paused = true; pausedAt = SystemClock.elapsedRealtime(); }
      else if (ACTION_RESUME.equals(action) && paused) {
        pausedTotal += SystemClock.elapsedRealtime() - pausedAt;
        paused = false;
        // Resume returns early and leaves the siren as it is; only pause and restart reach
        // `stopPlayback`.
        return START_NOT_STICKY;
      }
      else if (ACTION_RESTART.equals(action)) {
        // Restart discards all accumulated pause time and the current area, which begins a fresh
        // session.
        sessionStart = SystemClock.elapsedRealtime(); pausedTotal = 0; paused = false;
        currentArea = -1;
        stateTracker.reset();
      } else return START_NOT_STICKY;
      sirenPlayer.stopPlayback();
      return START_NOT_STICKY;
    }
    // The account hash is fixed once here. Later account changes reach the service only through
    // `accountChangeReceiver`.
    accountScope = AccountContext.hashAccountId(AccountContext.getActiveAccountId(this));
    NotificationManager manager = getSystemService(NotificationManager.class);
    // Low importance with no sound and no vibration, so only the siren makes noise.
    NotificationChannel channel = new NotificationChannel("community_demo", "Simulador de áreas", NotificationManager.IMPORTANCE_LOW);
    channel.setSound(null, null); channel.enableVibration(false); manager.createNotificationChannel(channel);
    // The immutable PendingIntent brings `ACTION_STOP` back to `onStartCommand`, which then calls
    // `stopSelf`.
    PendingIntent stopIntent = PendingIntent.getService(this, 4964, new Intent(this, CommunityDemoService.class).setAction(ACTION_STOP), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    NotificationBuilder builder = new NotificationBuilder(this, "community_demo");
    builder.notification.icon = R.drawable.ic_stat_copilot;
    builder.contentTitle = NotificationBuilder.limitLength("SIMULAÇÃO • ObreVex Teste");
    builder.contentText = NotificationBuilder.limitLength("Não usa GPS. Encerra automaticamente.");
    builder.addAction(0, stopIntent, "Encerrar");
    builder.setFlag(2, true);
    builder.setFlag(8, true);
    Notification notification = builder.build();
    try {
      // From API 34 promotion goes through `ForegroundHelper`; older versions call
      // `startForeground` with id 4964.
      if (Build.VERSION.SDK_INT >= 34) {
        ForegroundHelper.start(this, notification);
      } else {
        startForeground(4964, notification);
      }
      foregroundStarted = true;
      instance = this; // registra a instância única só depois da promoção
      sessionStart = SystemClock.elapsedRealtime();
      // The ticker starts only after promotion succeeds.
      handler.post(tickTask);
    } catch (RuntimeException error) {
      // If promotion fails, `instance` stays unset and `foregroundStarted` stays false, so
      // `onDestroy` skips `stopForeground`.
      stopSelf();
    }
    return START_NOT_STICKY;
  }

  @Override public final void onDestroy() {
    handler.removeCallbacksAndMessages(null);
    if (overlayController != null) overlayController.hide();
    if (sirenPlayer != null) {
      sirenPlayer.stopPlayback();
      // Marks the player released and drops its callbacks, so late siren events no longer reach
      // this service.
      sirenPlayer.disabled = true;
      sirenPlayer.listener = null;
      sirenPlayer.stopCallback = null;
    }
    // Só limpa `instance` se ainda aponta para este serviço.
    if (instance == this) instance = null;
    if (receiverRegistered) unregisterReceiver(accountChangeReceiver);
    // Removes the notification along with the foreground state, but only when promotion succeeded.
    if (foregroundStarted) { stopForeground(STOP_FOREGROUND_REMOVE); }
    super.onDestroy();
  }
}
