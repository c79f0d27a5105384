package br.com.obrevex.copilot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import J.a_2;
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;
import api.ApiClient;
import app.bridge.ResultCallback;
import app.camera.ComponentHolder;
import app.camera.DispatchAdapter;
import app.camera.TaskHolder;
import app.credentials.CompositeCallback;
import app.overlay.AccountContext;
import app.overlay.ActivityTask;
import app.overlay.ActivityTask2;
import app.overlay.ActivityDialogClickListener;
import app.overlay.AssetRequestHandler;
import app.overlay.BillingCallback;
import app.overlay.CancelDialogListener;
import app.overlay.CommandTask;
import app.overlay.CopilotGeo;
import app.overlay.CopilotHelper;
import app.overlay.FontDialogBuilder;
import app.overlay.MainActivityTask;
import app.overlay.OverflyStore;
import app.overlay.PdfReportBridge;
import app.overlay.PermissionFlowCheck;
import app.overlay.PremiumAccess;
import app.overlay.RecordingCallbackTask;
import app.overlay.RecordingStore;
import app.overlay.RecordingTask;
import app.overlay.ReportPreviewTask;
import app.overlay.RetryTask;
import app.overlay.ScriptResultCallback;
import app.overlay.SpeechController;
import app.overlay.StateBroadcastReceiver;
import app.tasks.OrientationSink;
import app.tasks.OverlayWorker;
import app.tasks2.BackgroundTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import play.StoreClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's start: hosts the web UI in a WebView and answers its bridge. The page sends one JSON
 * message a call to ObreVexAndroid.postMessage(json); CommandTask does the work by the message's
 * type, and every answer (with the request's requestId) or event (with a type) reaches the page
 * as window.onNativeMessage(object).
 */
public class MainActivity extends Activity {
    /** The web UI's address. */
    public static final String PAGE_URL = "https://service.example/";
    public static final String BRIDGE_NAME = "ObreVexAndroid";

    /** Delays between the checks of a step the user completes in Android's settings. */
    public static final long[] RETRY_DELAYS_MS = {250L, 500L, 1000L, 1500L, 2000L};
    public static final long[] retryDelaysMs = RETRY_DELAYS_MS;
    public static final long[] TIMINGS = RETRY_DELAYS_MS;

    /** True while this activity is resumed: overlays stay hidden over the app itself. */
    public static volatile boolean inForeground;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ExecutorService worker = Executors.newSingleThreadExecutor();
    public final List<String> queuedMessages = new ArrayList<>();

    public WebView webView;
    public PageBridge sessionBridge;
    public ApiClient sessionStore;
    public PdfReportBridge pdfReportBridge;
    public OverlayWorker overlayWorker;
    public OverlayWorker toneWorker;
    public SpeechController speechController;
    public StateBroadcastReceiver runtimeReceiver;
    public StateBroadcastReceiver accessibilityReceiver;
    public boolean pageLoaded;
    public boolean resumed;
    public boolean backPending;
    public boolean nativeRuntimeChanged;
    public boolean quickDataChanged;

    // The copilot permission flow: overlay (1), notification access (2), restricted settings (3),
    // accessibility (4).
    public boolean permissionFlowActive;
    public int pendingPermission;
    public int permissionGeneration;
    public int settingsStep;
    public boolean restrictedSettingsRequested;
    public String permissionRequestId;
    public ResultCallback permissionCallback;
    public boolean permissionDeferred;
    public int activationRequestId;
    public int masterToggleCount;

    // A recording waiting for the camera permissions (request 2002).
    public ResultCallback pendingCallback;
    public String pendingRequestId;
    public String pendingCameraFacing;
    public String pendingAccountId;
    // A gallery copy waiting for the storage permission (request 2003).
    public String galleryFileName;
    public String galleryRequestId;
    public String galleryAccountId;
    public ResultCallback galleryCallback;
    // An export waiting for its destination document (request 2101).
    public String exportFileName;
    public String exportRequestId;
    public String exportAccountId;
    // The Play Billing client of the subscription page and the purchase waiting for its update.
    public ComponentHolder billing;

    /** The JavaScript bridge object the page calls. */
    public final class PageBridge {
        @JavascriptInterface
        public void postMessage(String message) {
            handleMessage(message);
        }

        /** Keeps the page's session token in the app's session store for the active account. */
        public void syncToken(String token) {
            if (AccountContext.hasActiveAccount(MainActivity.this)) sessionStore.setToken(token);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionStore = new ApiClient(this, 0);
        pdfReportBridge = new PdfReportBridge(this, worker);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                pageLoaded = true;
                List<String> queued = new ArrayList<>(queuedMessages);
                queuedMessages.clear();
                for (String json : queued) sendToPage(json);
                handler.post(new MainActivityTask(MainActivity.this, 2));
            }
        });
        sessionBridge = new PageBridge();
        webView.addJavascriptInterface(sessionBridge, BRIDGE_NAME);
        setContentView(webView);
        runtimeReceiver = new StateBroadcastReceiver(this, 0);
        IntentFilter runtimeFilter = new IntentFilter("br.com.obrevex.copilot.teste.NATIVE_RUNTIME_CHANGED");
        runtimeFilter.addAction("br.com.obrevex.copilot.teste.QUICK_DATA_CHANGED");
        register(runtimeReceiver, runtimeFilter);
        accessibilityReceiver = new StateBroadcastReceiver(this, 1);
        register(accessibilityReceiver, new IntentFilter("br.com.obrevex.copilot.teste.ACCESSIBILITY_READY"));
        webView.loadUrl(PAGE_URL);
        openFromIntent(getIntent());
    }

    private void register(StateBroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(receiver, filter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openFromIntent(intent);
    }

    /** The notification and bubble shortcuts: tell the page which section to show. */
    public void openFromIntent(Intent intent) {
        String action = intent == null ? null : intent.getAction();
        String target;
        if ("br.com.obrevex.copilot.teste.copilot.OPEN".equals(action)) target = "copilot";
        else if ("br.com.obrevex.copilot.teste.journey.OPEN".equals(action)
                || "br.com.obrevex.copilot.teste.journey.OPEN_QUICK".equals(action)) target = "journey";
        else return;
        try {
            JSONObject event = new JSONObject().put("type", "open").put("target", target);
            String quickAction = intent.getStringExtra("quickAction");
            if (quickAction != null) event.put("quickAction", quickAction);
            sendToPage(event.toString());
        } catch (JSONException ignored) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        inForeground = true;
        resumed = true;
        JourneyBubbleService.setAppForeground(this, true);
        JourneyBubbleService.sendForegroundState(this, Boolean.TRUE);
        if (permissionFlowActive && pendingPermission != 0) schedulePermissionCheck(pendingPermission, permissionGeneration, 0);
        handler.post(new MainActivityTask(this, 0));
    }

    @Override
    protected void onPause() {
        inForeground = false;
        resumed = false;
        JourneyBubbleService.setAppForeground(this, false);
        JourneyBubbleService.sendForegroundState(this, Boolean.FALSE);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(runtimeReceiver);
        unregisterReceiver(accessibilityReceiver);
        worker.shutdown();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (backPending) return;
        backPending = true;
        webView.evaluateJavascript("(function(){try{return typeof handleAppBack==='function'&&handleAppBack()===true;}catch(error){return false;}})();", new ScriptResultCallback(1, this));
    }

    /** One bridge message: {"type": ..., "requestId": ..., payload fields}. */
    public void handleMessage(String message) {
        ResultCallback callback = json -> runOnUiThread(() -> sendToPage(json));
        JSONObject payload;
        try {
            payload = new JSONObject(message);
        } catch (JSONException | RuntimeException e) {
            deliverError(callback, "", "Mensagem inválida.");
            return;
        }
        String type = payload.optString("type");
        int kind;
        if ("auth_session".equals(type) || "auth_clear".equals(type)) kind = 0;
        else if (type.startsWith("risk_")) kind = 1;
        else if (type.startsWith("copilot_")) kind = 2;
        else if (type.startsWith("journey_")) kind = 3;
        else if ("share_text".equals(type)) kind = 4;
        else if ("share_pdf".equals(type)) kind = 5;
        else if (type.startsWith("camera_")) kind = 6;
        else if (type.startsWith("community_")) kind = 7;
        else if ("pdf_preview".equals(type)) {
            int generation = ++pdfReportBridge.generation;
            pdfReportBridge.executor.execute(new ReportPreviewTask(pdfReportBridge, AccountContext.getActiveAccountHash(this), generation, payload, callback, payload.optString("requestId")));
            return;
        } else if ("billing_plans".equals(type) || "billing_products".equals(type) || "billing_purchase".equals(type)) {
            runOnUiThread(() -> startBilling(type, payload, callback));
            return;
        } else if ("google_sign_in".equals(type)) {
            new CredentialProviderPlayServicesImpl(this).onGetCredential(new CancellationSignal(), getMainExecutor(),
                    new AssetRequestHandler(null, callback, payload.optString("requestId")));
            return;
        } else if ("install_referrer".equals(type)) {
            TaskHolder store = new TaskHolder(null, null, worker);
            store.preferences = getSharedPreferences("install_referrer", MODE_PRIVATE);
            ComponentHolder request = new ComponentHolder(new a_2(), callback, payload.optString("requestId"), store, true);
            ((a_2) request.primary).startConnection(request::onResult);
            return;
        } else {
            deliverError(callback, payload.optString("requestId"), "Comando não reconhecido.");
            return;
        }
        runOnUiThread(new CommandTask(this, payload, callback, kind));
    }

    /** Hands a JSON answer or event to the page, or keeps it until the page has loaded. */
    public void sendToPage(String json) {
        if (!pageLoaded) {
            queuedMessages.add(json);
            return;
        }
        webView.evaluateJavascript("window.onNativeMessage&&window.onNativeMessage(" + json + ");", null);
    }

    /**
     * The subscription page through Play Billing: billing_plans answers the monthly and annual prices,
     * billing_products every product, and billing_purchase starts the purchase of the payload's
     * productId, basePlanId and planCode, answered by the purchase update.
     */
    public void startBilling(String type, JSONObject payload, ResultCallback callback) {
        if (billing == null) {
            billing = new ComponentHolder(null, this, null, null);
            billing.secondary = new StoreClient(new DispatchAdapter(9, billing));
        }
        String requestId = payload.optString("requestId");
        if ("billing_purchase".equals(type)) {
            billing.tertiary = callback;
            billing.quaternary = requestId;
            billing.startConnection(new CompositeCallback(billing, payload.optString("productId"), payload.optString("basePlanId"), payload.optString("planCode")));
        } else {
            billing.startConnection(new BillingCallback(billing, callback::onResult, requestId, "billing_products".equals(type) ? 0 : 1));
        }
    }

    public void runOnWorker(Runnable task) {
        worker.execute(task);
    }

    // ---- Answers ----

    /** {"requestId", "ok"} plus "error" when it failed. */
    public static JSONObject buildResponse(String requestId, String error, boolean ok) {
        JSONObject json = new JSONObject();
        try {
            json.put("requestId", requestId == null ? "" : requestId);
            json.put("ok", ok);
            if (!ok) json.put("error", error == null || error.isEmpty() ? "Não foi possível concluir no aparelho." : error);
        } catch (JSONException ignored) {
        }
        return json;
    }

    public static JSONObject buildResult(String requestId, String error, boolean ok) {
        return buildResponse(requestId, error, ok);
    }

    public static JSONObject buildResultJson(String requestId, String error, boolean ok) {
        return buildResponse(requestId, error, ok);
    }

    public static JSONObject buildRiskResponse(String requestId, String error, boolean ok) {
        return buildResponse(requestId, error, ok);
    }

    /** A copilot answer, with the copilot's state on this device. */
    public JSONObject buildReply(String requestId, String error, boolean ok) {
        JSONObject json = buildResponse(requestId, error, ok);
        try {
            json.put("copilot", new JSONObject()
                    .put("enabled", CopilotHelper.isCopilotEnabled(this))
                    .put("overlayPermission", Settings.canDrawOverlays(this))
                    .put("notificationAccess", CopilotHelper.isNotificationListenerEnabled(this))
                    .put("accessibility", CopilotHelper.isAccessibilityServiceEnabled(this))
                    .put("premium", PremiumAccess.isPremium(this)));
        } catch (JSONException | RuntimeException ignored) {
        }
        return json;
    }

    /** A journey answer, with the journey's state on this device. */
    public JSONObject buildJourneyReply(String requestId, String error, boolean ok) {
        JSONObject json = buildResponse(requestId, error, ok);
        try {
            json.put("journey", new JSONObject()
                    .put("active", JourneyBubbleService.isJourneyActive(this))
                    .put("startedAt", JourneyBubbleService.getStartedAt(this)));
        } catch (JSONException | RuntimeException ignored) {
        }
        return json;
    }

    public static void deliverResult(ResultCallback callback, JSONObject json) {
        if (callback != null) callback.onResult(json.toString());
    }

    public static void deliverJourneyResult(ResultCallback callback, JSONObject json) {
        deliverResult(callback, json);
    }

    public static void sendReply(ResultCallback callback, JSONObject json) {
        deliverResult(callback, json);
    }

    public void deliverCameraResult(ResultCallback callback, JSONObject json) {
        deliverResult(callback, json);
    }

    public void sendJson(ResultCallback callback, JSONObject json) {
        deliverResult(callback, json);
    }

    public static void deliverError(ResultCallback callback, String requestId, String error) {
        deliverResult(callback, buildResponse(requestId, error, false));
    }

    /** The end of a voice preview. */
    public static void reportSpeechResult(String requestId, ResultCallback callback, boolean ok, String message) {
        deliverResult(callback, buildResponse(requestId, message, ok));
    }

    /** The end of a tone preview. */
    public static void onTonePreviewEnded(String requestId, ResultCallback callback, boolean ok, String message) {
        reportSpeechResult(requestId, callback, ok, message);
    }

    // ---- Session ----

    /** Ends what the signed-in account left running on this device before it is cleared or switched. */
    public void clearSession() {
        permissionFlowActive = false;
        pendingPermission = 0;
        permissionGeneration++;
        activationRequestId++;
        pendingCallback = null;
        galleryCallback = null;
        exportFileName = null;
        if (overlayWorker != null) overlayWorker.setError("");
        CommunityMonitorService.stop(this);
        CommunityDemoService.stop(this);
        try {
            TripRecordingService.stop(this);
        } catch (RuntimeException ignored) {
        }
        JourneyBubbleService.stopJourney(this);
    }

    /** A state the page shows changed in a service: the page reloads it. */
    public void refreshState() {
        try {
            sendToPage(new JSONObject().put("type", "native_state")
                    .put("nativeRuntimeChanged", nativeRuntimeChanged)
                    .put("quickDataChanged", quickDataChanged).toString());
        } catch (JSONException ignored) {
        }
        nativeRuntimeChanged = false;
        quickDataChanged = false;
    }

    /** Tells the page which app version hosts it. */
    public void checkClientVersion() {
        try {
            JSONObject event = new JSONObject().put("type", "native_version");
            event.put("versionName", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            sendToPage(event.toString());
        } catch (Exception ignored) {
        }
    }

    /** The retry action of the host: loads the page again. */
    public void onActionClicked() {
        pageLoaded = false;
        webView.loadUrl(PAGE_URL);
    }

    // ---- Copilot permission flow and activation ----

    public void startCopilotEnable(String requestId, ResultCallback callback, boolean allowDeferred) {
        permissionRequestId = requestId;
        permissionCallback = callback;
        permissionDeferred = allowDeferred;
        permissionFlowActive = true;
        permissionGeneration++;
        continuePermissionFlow();
    }

    /** Opens the first step still missing, or activates the copilot when none is. */
    public void continuePermissionFlow() {
        if (!permissionFlowActive) return;
        if (!Settings.canDrawOverlays(this)) {
            requestPermissionStep(1);
        } else if (!CopilotHelper.isNotificationListenerEnabled(this)) {
            requestPermissionStep(2);
        } else if (!CopilotHelper.isAccessibilityServiceEnabled(this)) {
            requestPermissionStep(4);
        } else {
            permissionFlowActive = false;
            pendingPermission = 0;
            runOnWorker(new ActivityTask(this, AccountContext.getActiveAccountHash(this), permissionCallback, permissionRequestId));
        }
    }

    public void requestPermissionStep(int kind) {
        pendingPermission = kind;
        settingsStep = kind;
        Intent intent = kind == 1
                ? new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()))
                : kind == 2 ? new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS) : new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        if (!openSettings(intent, kind == 1 ? "overlay" : kind == 2 ? "notification_listener" : "accessibility")) {
            showMessage("O Android não abriu as configurações. Continue e configure o Copiloto depois.");
        }
    }

    public boolean openSettings(Intent intent, String step) {
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w("ObreVex.Android", "settings_open_failed " + step);
            return false;
        }
    }

    public void schedulePermissionCheck(int kind, int generation, int attempt) {
        handler.postDelayed(new PermissionFlowCheck(this, kind, generation, attempt), RETRY_DELAYS_MS[Math.min(attempt, RETRY_DELAYS_MS.length - 1)]);
    }

    /** On Android 13 and later a sideloaded app's notification access may be behind restricted settings. */
    public boolean handlePermissionTimeout(int kind) {
        return kind == 2 && Build.VERSION.SDK_INT >= 33 && !restrictedSettingsRequested;
    }

    /** Offers the restricted-settings step; returning from it continues the flow. */
    public void advancePermissionFlow() {
        pendingPermission = 3;
        dialogBuilder()
                .setTitle("Permitir configurações restritas")
                .setMessage("O Android pode bloquear o acesso às notificações. Abra as informações do ObreVex, toque em ⋮ > Permitir configurações restritas e volte.")
                .setNegativeButton("Configurar depois", new ActivityDialogClickListener(this, 0))
                .setPositiveButton("Abrir informações", new ActivityDialogClickListener(this, 1))
                .setOnCancelListener(new CancelDialogListener(0, this))
                .show();
    }

    public void showAccessibilityFallback(String message) {
        dialogBuilder()
                .setTitle("Ativar acessibilidade")
                .setMessage(message)
                .setNegativeButton("Configurar depois", new ActivityDialogClickListener(this, 3))
                .setPositiveButton("Abrir acessibilidade", new ActivityDialogClickListener(this, 4))
                .setOnCancelListener(new CancelDialogListener(2, this))
                .show();
    }

    public AlertDialog.Builder dialogBuilder() {
        return new FontDialogBuilder(this);
    }

    public void handlePositiveChoice() {
        requestPermissionStep(1);
    }

    public void handleAlternativeChoice() {
        requestPermissionStep(2);
    }

    /** Shows why the flow stops; a pending copilot request gets it as its answer. */
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        if (!permissionFlowActive) return;
        permissionFlowActive = false;
        pendingPermission = 0;
        permissionGeneration++;
        JSONObject reply = buildReply(permissionRequestId, message, permissionDeferred);
        try {
            if (permissionDeferred) reply.put("deferred", true).put("message", message);
        } catch (JSONException ignored) {
        }
        deliverResult(permissionCallback, reply);
    }

    public void scheduleActivationCheck(String requestId, ResultCallback callback, String accountScope, int activationId, long deadline, int attempt) {
        runAttempt(requestId, callback, accountScope, activationId, deadline, attempt);
    }

    /** Waits, until the deadline, for Android to confirm the copilot's services. */
    public void runAttempt(String requestId, ResultCallback callback, String accountScope, int activationId, long deadline, int attempt) {
        if (activationId != activationRequestId) return;
        if (!accountScope.equals(AccountContext.getActiveAccountHash(this))) {
            sendReply(callback, buildReply(requestId, "A sessão mudou. Entre novamente para ativar o Copiloto desta conta.", false));
        } else if (CopilotHelper.isFullyEnabled(this)) {
            sendReply(callback, buildReply(requestId, "", true));
        } else if (SystemClock.elapsedRealtime() >= deadline) {
            CopilotHelper.setCopilotEnabled(this, false);
            sendReply(callback, buildReply(requestId, "O Android não confirmou a ativação do Copiloto. Tente novamente.", false));
        } else {
            handler.postDelayed(new RetryTask(this, requestId, callback, accountScope, activationId, deadline, attempt), RETRY_DELAYS_MS[Math.min(attempt, RETRY_DELAYS_MS.length - 1)]);
        }
    }

    // ---- Copilot previews and alerts ----

    public void playSoundPreview(ResultCallback callback, JSONObject payload) {
        if (toneWorker == null) toneWorker = new OverlayWorker();
        toneWorker.playTone(payload.optString("tone"), new OrientationSink(payload.optString("requestId"), callback));
    }

    public void playVoicePreview(ResultCallback callback, JSONObject payload) {
        // A preview still waiting ends first; ending it may release its controller.
        if (speechController != null) speechController.finish("Prévia interrompida.", false);
        if (speechController == null) speechController = new SpeechController(this);
        SpeechController controller = speechController;
        controller.pendingCallback = new CompositeCallback(this, payload.optString("requestId"), callback, controller);
        controller.busy = true;
        handler.postDelayed(controller.clearRunnable, 10000L);
        if (controller.ready) controller.playPreview();
    }

    /** copilot_alerts_list / copilot_alerts_clear: the account's recent offer alerts. */
    public void handleAlerts(ResultCallback callback, JSONObject payload) {
        String requestId = payload.optString("requestId");
        OverflyStore store = new OverflyStore(this, 0);
        if ("copilot_alerts_clear".equals(payload.optString("type"))) store.clearRecentOffers();
        JSONObject reply = buildReply(requestId, "", true);
        try {
            reply.put("alerts", store.loadRecentOffers());
        } catch (JSONException ignored) {
        }
        deliverResult(callback, reply);
    }

    // ---- Secure camera ----

    public boolean hasCameraPermissions() {
        return TripRecordingService.hasCapturePermissions(this);
    }

    public boolean arePermissionsGranted() {
        return hasCameraPermissions();
    }

    public void sendRecordingState(String requestId, ResultCallback callback, RecordingStore store, String message) {
        runOnWorker(new RecordingTask(this, requestId, AccountContext.getActiveAccountHash(this), store, message, callback, 1));
    }

    /** Starts the recording waiting in pending*, and answers its request with the camera's state. */
    public void startRecording() {
        ResultCallback callback = pendingCallback;
        String requestId = pendingRequestId;
        String facing = pendingCameraFacing;
        String accountScope = pendingAccountId;
        pendingCallback = null;
        pendingRequestId = null;
        pendingCameraFacing = null;
        pendingAccountId = null;
        if (accountScope == null || !accountScope.equals(AccountContext.getActiveAccountHash(this))) {
            deliverCameraResult(callback, buildResponse(requestId, "A conta mudou antes de iniciar a gravação.", false));
            return;
        }
        try {
            TripRecordingService.startRecording(this, facing, accountScope);
            sendRecordingState(requestId, callback, new RecordingStore(this, accountScope), "");
        } catch (RuntimeException e) {
            deliverCameraResult(callback, buildResponse(requestId, "O Android não permitiu iniciar a gravação.", false));
        }
    }

    public void saveToGallery(File recording, String requestId, ResultCallback callback) {
        String accountScope = AccountContext.getActiveAccountHash(this);
        runOnWorker(() -> {
            boolean ok = false;
            String error = "";
            try {
                new RecordingStore(this, accountScope).saveToGallery(recording.getName());
                ok = true;
            } catch (IOException | RuntimeException e) {
                error = "Não foi possível salvar o vídeo na galeria.";
            }
            runOnUiThread(new ActivityTask2(this, requestId, ok, error, callback));
        });
    }

    /** Tells the page how an export of a recording ended. */
    public void updateRecordingStatus(String fileName, String message, boolean ok) {
        try {
            JSONObject event = new JSONObject().put("type", "camera_export_result").put("filename", fileName).put("ok", ok);
            if (message != null && !message.isEmpty()) event.put(ok ? "message" : "error", message);
            sendToPage(event.toString());
        } catch (JSONException ignored) {
        }
    }

    public void openRecording(String fileName) {
        startActivity(new Intent(this, CameraRecordingPlayerActivity.class).putExtra("filename", fileName).putExtra("accountScope", AccountContext.getActiveAccountHash(this)));
    }

    // ---- Android's answers ----

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) granted &= result == 0;
        if (requestCode == 2002) {
            if (pendingCallback == null) return;
            if (hasCameraPermissions()) {
                startRecording();
            } else {
                ResultCallback callback = pendingCallback;
                String requestId = pendingRequestId;
                pendingCallback = null;
                pendingRequestId = null;
                pendingCameraFacing = null;
                pendingAccountId = null;
                deliverCameraResult(callback, buildResponse(requestId, "Permita câmera e microfone para gravar.", false));
            }
        } else if (requestCode == 2003) {
            ResultCallback callback = galleryCallback;
            String requestId = galleryRequestId;
            String fileName = galleryFileName;
            String accountScope = galleryAccountId;
            galleryCallback = null;
            galleryRequestId = null;
            galleryFileName = null;
            galleryAccountId = null;
            if (callback == null) return;
            File recording = accountScope == null || !accountScope.equals(AccountContext.getActiveAccountHash(this)) ? null : new RecordingStore(this, accountScope).resolveRecordingFile(fileName);
            if (!granted) {
                deliverCameraResult(callback, buildResponse(requestId, "Permita o armazenamento para salvar na galeria.", false));
            } else if (recording == null || !recording.isFile()) {
                deliverCameraResult(callback, buildResponse(requestId, "A gravação não está disponível neste aparelho.", false));
            } else {
                saveToGallery(recording, requestId, callback);
            }
        } else if (requestCode == 7621 || requestCode == 7622) {
            continueAuthorization(granted, requestCode == 7621 ? "Permissão de localização não concedida." : "Permissão de notificações não concedida.");
        }
    }

    /** The risk-area authorization of OverlayWorker goes on with its next step, or stops. */
    private void continueAuthorization(boolean granted, String error) {
        if (overlayWorker == null) return;
        if (granted) overlayWorker.requestPermissions();
        else overlayWorker.setError(error);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7623) {
            continueAuthorization(Settings.canDrawOverlays(this), "Permissão de sobreposição não concedida.");
        } else if (requestCode == 2101) {
            String fileName = exportFileName;
            String accountScope = exportAccountId;
            exportFileName = null;
            exportRequestId = null;
            exportAccountId = null;
            if (fileName == null) return;
            Uri destination = data == null ? null : data.getData();
            if (resultCode != RESULT_OK || destination == null) {
                updateRecordingStatus(fileName, "Exportação cancelada.", false);
                return;
            }
            File recording = accountScope == null || !accountScope.equals(AccountContext.getActiveAccountHash(this)) ? null : new RecordingStore(this, accountScope).resolveRecordingFile(fileName);
            if (recording == null || !recording.isFile()) {
                runOnUiThread(new RecordingCallbackTask(this, fileName, 0));
                return;
            }
            runOnWorker(new BackgroundTask(this, recording, destination, fileName, 10));
        }
    }
}
