/*
 * Runs one command, given as a JSON payload, for MainActivity and reports the outcome through a
 * ResultCallback. The int kind chosen at construction picks the branch in run: session setup, risk
 * rules, copilot, journey, text share, PDF share, camera or community, while 8, 9, 10 and any
 * other value pass the payload straight to a delivery helper. In most branches the payload's type
 * string picks the subcommand, and requestId is copied into each reply so the caller can match it.
 * Many commands first check the signed-in account, then write preferences keyed by the hashed
 * account id and re-read them to confirm the write. Some commands hand the callback to worker
 * tasks, or park it in activity fields until a permission or activity result arrives.
 */
package app.overlay;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.bridge.ResultCallback;
import card.AppearanceModel;
import app.tasks.OverlayWorker;

import br.com.obrevex.copilot.AreasMapActivity;
import br.com.obrevex.copilot.CameraRecordingPlayerActivity;
import br.com.obrevex.copilot.CommunityDemoService;
import br.com.obrevex.copilot.CommunityMonitorService;
import br.com.obrevex.copilot.CommunityShortcutActivity;
import br.com.obrevex.copilot.JourneyBubbleService;
import br.com.obrevex.copilot.MainActivity;
import br.com.obrevex.copilot.OfferNotificationService;
import br.com.obrevex.copilot.OfferPrintLabActivity;
import br.com.obrevex.copilot.TripRecordingService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is final and set once by a constructor, so an instance stands for a single command;
 * which handler runs depends only on kind.
 */
public final class CommandTask implements Runnable {
    /**
     * Target of most side effects: its pending, export and gallery fields are written here, and
     * its static and instance helpers build and deliver the replies.
     */
    public final MainActivity activity;
    /**
     * The community and risk branches check it for null before calling it. Other branches pass it
     * to MainActivity helpers or call onResult on it directly.
     */
    public final ResultCallback callback;
    /**
     * Read mostly through opt* calls, so a missing key yields the given default. The get* calls
     * (getDouble, getBoolean, getString, getInt, getJSONObject) throw JSONException instead, and
     * the surrounding catch turns that into an error reply.
     */
    public final JSONObject payload;
    /**
     * Selector for the switch in run. Values 0 to 10 have their own cases, and anything else takes
     * the default branch.
     */
    public final int kind;

    /**
     * Takes payload before callback; apart from argument order it matches the other constructor.
     */
    public CommandTask(final MainActivity activity, final JSONObject payload, final ResultCallback callback, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
        this.callback = callback;
    }

    /**
     * Takes callback before payload; it stores the same four fields as the other constructor.
     */
    public CommandTask(final MainActivity activity, final ResultCallback callback, final JSONObject payload, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.callback = callback;
        this.payload = payload;
    }

    /**
     * Handles camera_* commands against a RecordingStore scoped to the hashed account id. The four
     * settings commands are refused while the store reports a recording status, so a change only
     * takes effect on the next recording. File commands resolve the payload filename through the
     * store and fail with the same message when it yields null or something that is not a regular
     * file. Start, and gallery saving below API 29, can defer the reply by parking the callback
     * and request id on the activity before asking for permissions.
     */
    private final void handleCamera() {
        final long[] retryDelaysMs = MainActivity.RETRY_DELAYS_MS;
        final MainActivity activity = this.activity;
        final JSONObject payload = this.payload;
        final String requestId = payload.optString("requestId");
        final String type = payload.optString("type");
        // With no signed-in account there is no scope to open a store for, so every camera type,
        // even an unknown one, gets this refusal.
        if (AccountContext.getAccountId(activity).isEmpty()) {
            activity.deliverCameraResult(this.callback, MainActivity.buildResponse(requestId, "Entre na sua conta para acessar as gravações deste usuário.", false));
            return;
        }
        // The store is keyed by the hash of the account id, not the raw id. The same hash is
        // recomputed for the intents and pending fields below, so later steps refer to the same
        // per-account scope.
        final RecordingStore recordingStore = new RecordingStore(activity, AccountContext.hashAccountId(AccountContext.getAccountId(activity)));
        if ("camera_state".equals(type)) {
            activity.sendRecordingState(requestId, this.callback, recordingStore, "");
        } else if ("camera_list".equals(type)) {
            // Listing runs off the UI thread through DispatchTask with variant 7. This method
            // sends no reply; the callback is handed to that task.
            activity.runOnWorker(new DispatchTask(activity, requestId, AccountContext.hashAccountId(AccountContext.getAccountId(activity)), recordingStore, this.callback, 7));
        } else if ("camera_set_facing".equals(type)) {
            // The recording status is checked before the camera value, so an invalid camera sent
            // during a recording still gets the recording message.
            if (RecordingStore.isRecordingStatus(recordingStore.getStatus())) {
                activity.deliverCameraResult(this.callback, MainActivity.buildResponse(requestId, "A câmera só pode ser alterada antes da próxima gravação.", false));
            } else if (!recordingStore.setPreferredCamera(payload.optString("camera", "back"))) {
                activity.deliverCameraResult(this.callback, MainActivity.buildResponse(requestId, "Câmera inválida.", false));
            } else {
                activity.sendRecordingState(requestId, this.callback, recordingStore, "");
            }
        } else {
            // Every remaining type comes through here. prefs is the store's own SharedPreferences
            // field, so the setting writes below go to the same preferences object the store
            // holds.
            final boolean setQuality = "camera_set_quality".equals(type);
            final SharedPreferences prefs = recordingStore.prefs;
            if (setQuality) {
                if (RecordingStore.isRecordingStatus(recordingStore.getStatus())) {
                    activity.deliverCameraResult(this.callback, MainActivity.buildResponse(requestId, "A qualidade só pode ser alterada antes da próxima gravação.", false));
                } else {
                    // A missing profile defaults to balanced, which must still pass
                    // isQualityProfile like an explicit value.
                    final String profile = payload.optString("profile", "balanced");
                    if (!RecordingStore.isQualityProfile(profile)) {
                        activity.deliverCameraResult(this.callback, MainActivity.buildResponse(requestId, "Qualidade de gravação inválida.", false));
                    } else {
                        // apply updates the in-memory preferences at once and writes to disk
                        // later, so sendRecordingState on the next line already sees the new
                        // profile.
                        prefs.edit().putString("quality_profile", profile).apply();
                        activity.sendRecordingState(requestId, this.callback, recordingStore, "Qualidade salva. Ela será usada na próxima gravação.");
                    }
                }
            } else if ("camera_set_storage_limit".equals(type)) {
                if (RecordingStore.isRecordingStatus(recordingStore.getStatus())) {
                    activity.deliverCameraResult(this.callback, MainActivity.buildResponse(requestId, "O limite só pode ser alterado antes da próxima gravação.", false));
                } else {
                    // optLong is needed because the default of 8000000000 bytes is larger than the
                    // int maximum of 2147483647. The default goes through the same
                    // isStorageLimitOption check as an explicit value.
                    final long bytes = payload.optLong("bytes", 8000000000L);
                    if (!RecordingStore.isStorageLimitOption(bytes)) {
                        activity.deliverCameraResult(this.callback, MainActivity.buildResponse(requestId, "Limite de armazenamento inválido.", false));
                    } else {
                        prefs.edit().putLong("storage_limit_bytes", bytes).apply();
                        activity.sendRecordingState(requestId, this.callback, recordingStore, "Limite de armazenamento salvo.");
                    }
                }
            } else if ("camera_set_cut_duration".equals(type)) {
                if (RecordingStore.isRecordingStatus(recordingStore.getStatus())) {
                    activity.deliverCameraResult(this.callback, MainActivity.buildResponse(requestId, "O tempo de corte só pode ser alterado antes da próxima gravação.", false));
                } else {
                    // A missing minutes key defaults to 5 before isValidSegmentMinutes checks it.
                    final int minutes = payload.optInt("minutes", 5);
                    if (!RecordingStore.isValidSegmentMinutes(minutes)) {
                        activity.deliverCameraResult(this.callback, MainActivity.buildResponse(requestId, "Tempo de corte inválido.", false));
                    } else {
                        prefs.edit().putInt("segment_duration_minutes", minutes).apply();
                        activity.sendRecordingState(requestId, this.callback, recordingStore, "Tempo de corte salvo. Ele será usado na próxima gravação.");
                    }
                }
            } else if ("camera_delete".equals(type)) {
                // Deletion is not blocked while recording here. It runs on the worker as
                // RecordingTask variant 0, which receives the callback, so no reply is sent from
                // this method.
                final String filename = payload.optString("filename");
                final String accountScope = AccountContext.hashAccountId(AccountContext.getAccountId(activity));
                activity.runOnWorker(new RecordingTask(activity, accountScope, requestId, recordingStore, filename, this.callback, 0));
            } else if ("camera_play".equals(type)) {
                // Only the filename from the payload is passed to the store to resolve. A null
                // result or a path that is not a regular file gets the not-available reply.
                final File recording = recordingStore.resolveRecording(payload.optString("filename"));
                if (recording == null || !recording.isFile()) {
                    activity.deliverCameraResult(this.callback, MainActivity.buildResponse(requestId, "A gravação não está disponível neste aparelho.", false));
                } else {
                    try {
                        // The player gets just the file name and the account scope, not the full
                        // path.
                        activity.startActivity(new Intent(activity, CameraRecordingPlayerActivity.class).putExtra("filename", recording.getName()).putExtra("accountScope", AccountContext.hashAccountId(AccountContext.getAccountId(activity))));
                        // Success is reported as soon as startActivity returns, before the player
                        // has shown anything.
                        activity.deliverCameraResult(this.callback, MainActivity.buildResponse(requestId, "", true));
                    }
                    catch (ActivityNotFoundException ex) {
                        activity.deliverCameraResult(this.callback, MainActivity.buildResponse(requestId, "Nenhum aplicativo de vídeo está disponível para reproduzir este arquivo.", false));
                    }
                    catch (RuntimeException ex) {
                        activity.deliverCameraResult(this.callback, MainActivity.buildResponse(requestId, "Não foi possível abrir a gravação com segurança.", false));
                    }
                }
            } else if ("camera_export".equals(type)) {
                final File recording = recordingStore.resolveRecording(payload.optString("filename"));
                if (recording == null || !recording.isFile()) {
                    activity.deliverCameraResult(this.callback, MainActivity.buildResponse(requestId, "A gravação não está disponível neste aparelho.", false));
                } else {
                    // The user picks the export destination in another activity, so the file name,
                    // request id and account scope are parked on the activity for the result with
                    // request code 2101. The callback is answered as soon as the picker starts,
                    // not when the copy finishes.
                    activity.exportFileName = recording.getName();
                    activity.exportRequestId = requestId;
                    activity.exportAccountId = AccountContext.hashAccountId(AccountContext.getAccountId(activity));
                    // CREATE_DOCUMENT with the openable category and an mp4 type; the title extra
                    // suggests the recording's own name as the default file name.
                    final Intent exportIntent = new Intent("android.intent.action.CREATE_DOCUMENT").addCategory("android.intent.category.OPENABLE").setType("video/mp4");
                    exportIntent.putExtra("android.intent.extra.TITLE", recording.getName());
                    try {
                        activity.startActivityForResult(exportIntent, 2101);
                        activity.deliverCameraResult(this.callback, MainActivity.buildResponse(requestId, "", true));
                    }
                    catch (ActivityNotFoundException ex) {
                        // No picker was started, so the three parked export fields are cleared
                        // again before the failure reply.
                        activity.exportFileName = null;
                        activity.exportRequestId = null;
                        activity.exportAccountId = null;
                        activity.deliverCameraResult(this.callback, MainActivity.buildResponse(requestId, "Nenhum destino de exportação está disponível.", false));
                    }
                }
            } else if ("camera_share".equals(type)) {
                final File recording = recordingStore.resolveRecording(payload.optString("filename"));
                if (recording == null || !recording.isFile()) {
                    activity.deliverCameraResult(this.callback, MainActivity.buildResponse(requestId, "A gravação não está disponível neste aparelho.", false));
                } else {
                    try {
                        // The Uri comes from FileProvider.d with a fixed authority string. Flag 1
                        // below grants read access to it, and setting it as ClipData as well lets
                        // that grant carry through the chooser wrapper.
                        final Uri uri = FileProvider.d(activity, recording, "br.com.obrevex.copilot.teste.fileprovider");
                        final Intent shareIntent = new Intent("android.intent.action.SEND").setType("video/mp4");
                        shareIntent.putExtra("android.intent.extra.STREAM", uri);
                        shareIntent.putExtra("android.intent.extra.TITLE", recording.getName());
                        shareIntent.addFlags(1);
                        shareIntent.setClipData(ClipData.newRawUri("Kilora", uri));
                        activity.startActivity(Intent.createChooser(shareIntent, "Compartilhar gravação"));
                        // The reply is built as a success first and then given a message, because
                        // buildResponse's message argument is passed empty for success everywhere
                        // in this method.
                        final JSONObject reply = MainActivity.buildResponse(requestId, "", true);
                        reply.put("message", "Seletor de compartilhamento aberto. Escolha WhatsApp, e-mail ou outro aplicativo.");
                        activity.deliverCameraResult(this.callback, reply);
                    }
                    catch (RuntimeException | JSONException ex) {
                        activity.deliverCameraResult(this.callback, MainActivity.buildResponse(requestId, "Nenhum aplicativo de compartilhamento está disponível.", false));
                    }
                }
            } else if ("camera_gallery".equals(type)) {
                final File recording = recordingStore.resolveRecording(payload.optString("filename"));
                if (recording == null || !recording.isFile()) {
                    activity.deliverCameraResult(this.callback, MainActivity.buildResponse(requestId, "A gravação não está disponível neste aparelho.", false));
                } else if (Build.VERSION.SDK_INT < 29 && activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                    activity.galleryFileName = recording.getName();
                    activity.galleryRequestId = requestId;
                    activity.galleryAccountId = AccountContext.hashAccountId(AccountContext.getAccountId(activity));
                    activity.galleryCallback = this.callback;
                    activity.requestPermissions(new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 2003);
                } else {
                    // On API 29 and later, or with the permission already granted, the save runs
                    // at once and saveToGallery receives the callback.
                    activity.saveToGallery(recording, requestId, this.callback);
                }
            } else if ("camera_start".equals(type)) {
                // Checks run in a fixed order: master switch, then premium access, then an already
                // active recording. The first failing check decides the message.
                if (!CopilotGeo.isMasterEnabled(activity)) {
                    activity.deliverCameraResult(this.callback, MainActivity.buildResponse(requestId, "Ligue o Copiloto (bolinha MK) primeiro.", false));
                } else if (!PremiumAccess.hasAccess(activity)) {
                    activity.deliverCameraResult(this.callback, MainActivity.buildResponse(requestId, "Seu teste grátis terminou. Assine o Premium para usar a Câmera Secreta.", false));
                } else {
                    final String camera = payload.optString("camera", "back");
                    if (RecordingStore.isRecordingStatus(recordingStore.getStatus())) {
                        activity.deliverCameraResult(this.callback, MainActivity.buildResponse(requestId, "Já existe uma gravação ativa.", false));
                    } else {
                        // A stored error from an earlier attempt is cleared before the new attempt
                        // begins.
                        prefs.edit().putString("last_error", "").apply();
                        // The pending fields are filled before both paths below, so the immediate
                        // start and the permission-result path read the same request. Any camera
                        // other than exactly front becomes back, so "FRONT" or "" both record with
                        // the back camera.
                        activity.pendingCallback = this.callback;
                        activity.pendingRequestId = requestId;
                        activity.pendingCameraFacing = "front".equals(camera) ? "front" : "back";
                        activity.pendingAccountId = AccountContext.hashAccountId(AccountContext.getAccountId(activity));
                        // With every camera permission already held, recording starts at once;
                        // otherwise the permission request below with code 2002 is made and the
                        // pending fields wait for its result.
                        if (activity.hasCameraPermissions()) {
                            activity.startRecording();
                        } else {
                            // The permission set depends on the SDK level: 33 and up adds
                            // POST_NOTIFICATIONS, below 29 adds WRITE_EXTERNAL_STORAGE, and 29 to
                            // 32 asks only for camera and microphone. At SDK 31, for example, two
                            // permissions are requested.
                            final int sdkInt = Build.VERSION.SDK_INT;
                            activity.requestPermissions((sdkInt >= 33) ? new String[] { "android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.POST_NOTIFICATIONS" } : ((sdkInt < 29) ? new String[] { "android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE" } : new String[] { "android.permission.CAMERA", "android.permission.RECORD_AUDIO" }), 2002);
                        }
                    }
                }
            } else if ("camera_stop".equals(type)) {
                try {
                    // A start still waiting, for example on the permission dialog, is answered
                    // first on its own callback with ok and cancelled set to true. All four
                    // pending fields are nulled before the recording service is stopped.
                    final ResultCallback pendingCallback = activity.pendingCallback;
                    final String pendingRequestId = activity.pendingRequestId;
                    activity.pendingCallback = null;
                    activity.pendingRequestId = null;
                    activity.pendingCameraFacing = null;
                    activity.pendingAccountId = null;
                    if (pendingCallback != null) {
                        final JSONObject cancelled = MainActivity.buildResponse(pendingRequestId, "", true);
                        try {
                            // put can only fail on a null key, so the empty catch just satisfies
                            // the checked exception.
                            cancelled.put("cancelled", true);
                        }
                        catch (JSONException ex) {}
                        activity.deliverCameraResult(pendingCallback, cancelled);
                    }
                    // The stop reply reports the store state read after the service is asked to
                    // stop. A RuntimeException from either step gives the failure message instead.
                    TripRecordingService.stop(activity);
                    activity.sendRecordingState(requestId, this.callback, recordingStore, "");
                }
                catch (RuntimeException ex) {
                    activity.deliverCameraResult(this.callback, MainActivity.buildResponse(requestId, "O Android não permitiu encerrar a gravação.", false));
                }
            } else {
                // Unknown camera types still get a reply carrying their requestId.
                activity.deliverCameraResult(this.callback, MainActivity.buildResponse(requestId, "Comando da câmera não reconhecido.", false));
            }
        }
    }

    /**
     * Handles community_* commands through the activity's OverlayWorker, creating it if needed.
     * Each run builds one JSON object holding requestId and either ok=true with the current
     * community state or ok=false with an error text. Validation failures are thrown as exceptions
     * whose messages become that text, and the object is sent only when a callback is set.
     */
    private final void handleCommunity() {
        final JSONObject payload = this.payload;
        final MainActivity activity = this.activity;
        // The worker is kept on the activity, so the siren player and the setup fields stored on
        // it persist between commands.
        if (activity.overlayWorker == null) {
            activity.overlayWorker = new OverlayWorker(activity);
        }
        final OverlayWorker overlayWorker = activity.overlayWorker;
        // Every call in this method uses the worker's first field, cast to MainActivity, as the
        // Context.
        final Context context = (MainActivity) overlayWorker.first;
        final JSONObject json = new JSONObject();
        try {
            // requestId is added first so that error replies built in the catch still carry it.
            json.put("requestId", payload.optString("requestId"));
            if (!AccountContext.hasActiveAccount(context)) {
                throw new IllegalStateException("Entre na sua conta do laboratório.");
            }
            // The payload must carry the current raw account id. A missing accountId becomes the
            // empty string and is compared like any other value.
            if (!payload.optString("accountId", "").equals(AccountContext.getAccountId(context))) {
                throw new IllegalStateException("Conta alterada. Abra esta seção novamente.");
            }
            final String type = payload.optString("type");
            if ("community_map_open".equals(type)) {
                context.startActivity(new Intent(context, AreasMapActivity.class).putExtra("accountScope", AccountContext.hashAccountId(AccountContext.getAccountId(context))));
            }
            else if ("community_hex_preview".equals(type)) {
                // getDouble throws JSONException when lat or lng is missing or not numeric, and
                // the catch turns that into an error reply.
                json.put("feature", CopilotGeo.buildCellFeature(CopilotGeo.toCellId(payload.getDouble("lat"), payload.getDouble("lng"))));
            }
            else if ("community_hex_features".equals(type)) {
                final JSONArray features = new JSONArray();
                // Only selected ids with the "h3:" prefix become features; for example, a
                // selection of "h3:abc" and "x" yields one feature.
                for (final String cellId : CommunityHelper.getSelectedIds(context)) {
                    if (cellId.startsWith("h3:")) {
                        features.put(CopilotGeo.buildCellFeature(cellId));
                    }
                }
                json.put("features", features);
            }
            else if ("community_enable".equals(type)) {
                // Enabling needs the master switch, premium access and at least one selected area,
                // in that order. It then only starts authorization, so setupPending in the state
                // below shows that setup has not finished.
                CopilotGeo.requireMasterEnabled(context);
                if (!PremiumAccess.hasAccess(context)) {
                    throw new IllegalStateException("Acesso Premium necessário para ativar o Copiloto Área de Risco.");
                }
                if (CommunityHelper.getSelectedIds(context).isEmpty()) {
                    throw new IllegalStateException("Selecione ao menos uma área antes de ligar.");
                }
                overlayWorker.startAuthorization("enable");
            }
            else if ("community_disable".equals(type)) {
                // Clearing second and fourth drops any pending setup and its message.
                // enabled=false is then written to the per-account community preferences and the
                // monitor service is stopped.
                overlayWorker.second = "";
                overlayWorker.fourth = "";
                context.getSharedPreferences(AccountContext.getScopedPrefsName(context, "community_mapping_v1"), 0).edit().putBoolean("enabled", false).apply();
                CommunityMonitorService.stop(context);
            }
            else if ("community_sound".equals(type)) {
                // The sound flag defaults to false when the payload omits enabled.
                context.getSharedPreferences(AccountContext.getScopedPrefsName(context, "community_mapping_v1"), 0).edit().putBoolean("sound", payload.optBoolean("enabled", false)).apply();
            }
            else if ("community_config".equals(type)) {
                // cloudPending defaults to true when absent, so a config saved without the flag is
                // treated as not yet synced.
                CommunityHelper.saveSettings(context, payload.getJSONObject("config"), payload.optBoolean("cloudPending", true));
            }
            else if ("community_cloud_synced".equals(type)) {
                // cloudPending is cleared only when the synced revision equals the stored one. A
                // missing payload revision reads as -1 and a missing stored one as 0, so payload 3
                // against stored 4 leaves it set.
                if (payload.optLong("revision", -1L) == context.getSharedPreferences(AccountContext.getScopedPrefsName(context, "community_mapping_v1"), 0).getLong("revision", 0L)) {
                    context.getSharedPreferences(AccountContext.getScopedPrefsName(context, "community_mapping_v1"), 0).edit().putBoolean("cloudPending", false).apply();
                }
            }
            else if ("community_test_sound".equals(type)) {
                // The player is created on first use, kept in fifth and reused for later previews
                // and volume changes. A missing level defaults to 500.
                if (overlayWorker.fifth == null) {
                    overlayWorker.fifth = new SirenPlayer(context);
                }
                ((SirenPlayer) overlayWorker.fifth).playAlarm(payload.optInt("level", 500), true, payload.optJSONObject("preview"), 2);
            }
            else if ("community_preview_volume".equals(type)) {
                // Volume applies only to an existing player. Before any test sound it is skipped,
                // and the reply still succeeds.
                final SirenPlayer sirenPlayer = (SirenPlayer) overlayWorker.fifth;
                if (sirenPlayer != null) {
                    sirenPlayer.setVolume(payload.optInt("volume", 85));
                }
            }
            else if ("community_demo_pause".equals(type) || "community_demo_resume".equals(type) || "community_demo_restart".equals(type)) {
                // The command type itself is used as the action sent to the demo service.
                context.startService(new Intent(context, CommunityDemoService.class).setAction(type));
            }
            else if ("community_demo_start".equals(type)) {
                CopilotGeo.requireMasterEnabled(context);
                // The demo is refused while real monitoring is running for this context, and like
                // enable it only starts authorization.
                if (CommunityMonitorService.isMonitoringFor(context)) {
                    throw new IllegalStateException("Desligue a identificação real antes de abrir a demonstração.");
                }
                overlayWorker.startAuthorization("demo");
            }
            else if ("community_demo_stop".equals(type)) {
                // Same reset of the pending setup as community_disable, but it stops the demo
                // service instead of monitoring.
                overlayWorker.second = "";
                overlayWorker.fourth = "";
                CommunityDemoService.stop(context);
            }
            else if (!"community_state".equals(type)) {
                throw new IllegalArgumentException("Comando de comunidades não reconhecido.");
            }
            // State is rebuilt after every accepted command, so each success reply reflects the
            // state after the change.
            final JSONObject statusJson = CommunityHelper.getStatusJson(context);
            "community_state".equals(type);
            // A pending setup that belongs to another account is dropped
            if (!((String) overlayWorker.second).isEmpty() && !((String) overlayWorker.third).equals(AccountContext.hashAccountId(AccountContext.getAccountId(context)))) {
                // third must equal the current account hash for a pending setup to survive;
                // otherwise second and fourth are emptied before being reported.
                overlayWorker.second = "";
                overlayWorker.fourth = "";
            }
            // setupPending is derived only from whether second is non-empty, and setupMessage is
            // fourth as stored.
            statusJson.put("setupPending", !((String) overlayWorker.second).isEmpty());
            statusJson.put("setupMessage", (String) overlayWorker.fourth);
            json.put("state", statusJson);
            json.put("ok", true);
        }
        catch (Exception ex) {
            try {
                json.put("ok", false);
                json.put("error", (ex.getMessage() == null) ? "Não foi possível concluir no aparelho." : ex.getMessage());
            }
            catch (Exception ignored) {}
        }
        final ResultCallback callback = this.callback;
        if (callback != null) {
            callback.onResult(json.toString());
        }
    }

    /**
     * Writes a Base64 PDF from the payload into a new cache subfolder and opens a share chooser
     * for it, optionally limited to a messaging package. Size is checked twice: the encoded text
     * must be 1 to 4000000 characters and the decoded data 100 to 3000000 bytes.
     */
    private final void sharePdfReport() {
        final long[] retryDelaysMs = MainActivity.RETRY_DELAYS_MS;
        final MainActivity activity = this.activity;
        final JSONObject payload = this.payload;
        final String requestId = payload.optString("requestId");
        // Both a signed-out state and an accountId different from the current one get the same
        // account-changed error.
        if (AccountContext.getAccountId(activity).isEmpty() || !payload.optString("accountId", "").equals(AccountContext.getAccountId(activity))) {
            MainActivity.deliverError(this.callback, requestId, "A conta do relatório mudou. Abra o relatório novamente.");
            return;
        }
        final String base64 = payload.optString("base64", "").trim();
        // Lowercasing with Locale.ROOT lets a target such as "WhatsApp" match the comparison below
        // whatever the device language.
        final String target = payload.optString("target", "generic").trim().toLowerCase(Locale.ROOT);
        // Every character outside letters, digits, dot, underscore and hyphen becomes a hyphen, so
        // "relatório mensal" becomes "relat-rio-mensal" and then gains ".pdf". Path separators are
        // replaced too, which keeps the file inside its folder.
        String fileName = payload.optString("fileName", "kilora-relatorio.pdf").replaceAll("[^A-Za-z0-9._-]", "-");
        if (!fileName.toLowerCase(Locale.ROOT).endsWith(".pdf")) {
            fileName += ".pdf";
        }
        // Base64 turns every 4 characters into 3 bytes, so the 4000000-character cap gives at most
        // 3000000 decoded bytes, the same limit checked after decoding.
        if (base64.isEmpty() || base64.length() > 4000000) {
            MainActivity.deliverError(this.callback, requestId, "O relatório em PDF é inválido.");
            return;
        }
        try {
            // Flag 0 is the default decoding mode. Malformed input makes decode throw
            // IllegalArgumentException, which the RuntimeException catch turns into the generic
            // failure.
            final byte[] pdfBytes = Base64.decode(base64, 0);
            // The content must start with the "%PDF-" signature
            if (pdfBytes.length < 100 || pdfBytes.length > 3000000 || pdfBytes[0] != 37 || pdfBytes[1] != 80 || pdfBytes[2] != 68 || pdfBytes[3] != 70 || pdfBytes[4] != 45) {
                throw new IOException("PDF inválido");
            }
            final File reportsDir = new File(activity.getCacheDir(), "reports");
            // The shared reports folder is created once and reused; mkdirs returning false while
            // the folder is still absent counts as failure.
            if (!reportsDir.exists() && !reportsDir.mkdirs()) {
                throw new IOException("Pasta indisponível");
            }
            // Each share gets a new random folder, so two reports with the same file name never
            // overwrite each other. A false from mkdirs here is treated as failure because the
            // folder cannot already exist.
            final File reportDir = new File(reportsDir, UUID.randomUUID().toString());
            if (!reportDir.mkdirs()) {
                throw new IOException("Pasta indisponível");
            }
            final File reportFile = new File(reportDir, fileName);
            // false opens the file for overwrite rather than append, and try-with-resources closes
            // the stream before the Uri is shared.
            try (final FileOutputStream fileOutputStream = new FileOutputStream(reportFile, false)) {
                fileOutputStream.write(pdfBytes);
            }
            // The authority here is built from the package name plus ".fileprovider", unlike the
            // fixed authority used for camera sharing.
            final Uri uri = FileProvider.d(activity, reportFile, activity.getPackageName() + ".fileprovider");
            final Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("application/pdf");
            shareIntent.putExtra("android.intent.extra.STREAM", uri);
            shareIntent.putExtra("android.intent.extra.SUBJECT", "Relatório executivo Kilora");
            shareIntent.putExtra("android.intent.extra.TEXT", "Relatório financeiro e operacional gerado pelo Kilora.");
            // Flag 1 and the ClipData grant the receiving app read access to the Uri through the
            // chooser.
            shareIntent.addFlags(1);
            shareIntent.setClipData(ClipData.newRawUri("Relatório Kilora", uri));
            // For the whatsapp target the intent is limited to the first of two packages that is
            // installed; getPackageInfo throwing NameNotFoundException means it is absent. When
            // neither is installed, the intent stays open to any app.
            if ("whatsapp".equals(target)) {
                boolean hasWhatsApp;
                try {
                    activity.getPackageManager().getPackageInfo("com.whatsapp", 0);
                    hasWhatsApp = true;
                }
                catch (PackageManager.NameNotFoundException ex) {
                    hasWhatsApp = false;
                }
                if (hasWhatsApp) {
                    shareIntent.setPackage("com.whatsapp");
                }
                else {
                    boolean hasWhatsAppBusiness = false;
                    try {
                        activity.getPackageManager().getPackageInfo("com.whatsapp.w4b", 0);
                        hasWhatsAppBusiness = true;
                    }
                    catch (PackageManager.NameNotFoundException ex) {}
                    if (hasWhatsAppBusiness) {
                        shareIntent.setPackage("com.whatsapp.w4b");
                    }
                }
            }
            // Success is reported once the chooser is launched, not when the receiving app accepts
            // the file.
            activity.startActivity(Intent.createChooser(shareIntent, "Compartilhar relatório Kilora"));
            final JSONObject json = new JSONObject();
            json.put("requestId", requestId);
            json.put("ok", true);
            this.callback.onResult(json.toString());
        }
        catch (IOException | RuntimeException | JSONException ex) {
            MainActivity.deliverError(this.callback, requestId, "Não foi possível preparar o PDF para compartilhamento.");
        }
    }

    /**
     * Handles copilot_* commands. Types with the copilot_modules_ prefix go to the second block,
     * which also needs a matching payload accountId and answers with the modules status; every
     * other type is handled in the first block, which then returns. Settings writes use commit,
     * some under OverflyStore.configLock, and check the account scope before and after. The config
     * is then reloaded, and a write counts as done only when the reloaded values match the
     * request.
     */
    private void handleCopilot() {
        final MainActivity mainActivity = this.activity;
        final JSONObject jsonObject = this.payload;
        final ResultCallback callback = this.callback;
        final long[] retryDelaysMs = MainActivity.RETRY_DELAYS_MS;
        final String requestId = jsonObject.optString("requestId");
        final String type = jsonObject.optString("type");
        // Without a signed-in account every type, including the modules commands, is refused here.
        if (AccountContext.getAccountId(mainActivity).isEmpty()) {
            MainActivity.deliverResult(callback, mainActivity.buildReply(requestId, "Entre na sua conta para acessar o Copiloto deste usuário.", false));
            return;
        }
        if (!type.startsWith("copilot_modules_")) {
            if ("copilot_print_lab".equals(type)) {
                // The print lab opens only when the package name equals that one literal; any
                // other build gets the error.
                if (!"br.com.obrevex.copilot.teste".equals(mainActivity.getPackageName())) {
                    MainActivity.deliverResult(callback, mainActivity.buildReply(requestId, "Disponível somente no laboratório.", false));
                    return;
                }
                try {
                    mainActivity.startActivity(new Intent(mainActivity, OfferPrintLabActivity.class));
                    MainActivity.deliverResult(callback, mainActivity.buildReply(requestId, "", true));
                }
                catch (RuntimeException ex) {
                    MainActivity.deliverResult(callback, mainActivity.buildReply(requestId, "Não foi possível abrir a análise de print.", false));
                }
            }
            else if ("copilot_card_preview".equals(type)) {
                try {
                    // Built by hand instead of through buildReply because it has to carry the
                    // rendered preview object.
                    final JSONObject previewReply = new JSONObject();
                    previewReply.put("requestId", requestId);
                    previewReply.put("ok", true);
                    previewReply.put("preview", CommunityHelper.renderPreview(mainActivity, jsonObject));
                    MainActivity.deliverResult(callback, previewReply);
                }
                catch (RuntimeException | JSONException ex) {
                    MainActivity.deliverResult(callback, mainActivity.buildReply(requestId, "Não foi possível gerar a prévia do card.", false));
                }
            }
            else if ("copilot_card_appearance".equals(type)) {
                // sameAccount requires a non-empty payload accountId equal to the current one and
                // a valid hash of the current one; otherwise nothing is written and the reply
                // reports failure.
                final String accountId = jsonObject.optString("accountId", "").trim();
                final String accountScope = AccountContext.hashAccountId(AccountContext.getAccountId(mainActivity));
                final boolean sameAccount = !accountId.isEmpty() && accountId.equals(AccountContext.getAccountId(mainActivity)) && AccountContext.isValidHash(accountScope);
                // Appearance is read through an OverflyStore created with variant 3, while the
                // config passed to it below comes from a variant 0 store.
                final OverflyStore overflyStore = new OverflyStore(mainActivity, 3);
                final JSONObject appearanceJson = jsonObject.optJSONObject("appearance");
                boolean saveCardAppearanceLocally = false;
                if (sameAccount) {
                    if (appearanceJson != null) {
                        final String model = appearanceJson.optString("model", "");
                        final int metrics = appearanceJson.optInt("metrics", 0);
                        // The model and metrics are validated together, so a good model with
                        // invalid metrics is not written at all.
                        if (OverflyStore.isValidCardAppearance(metrics, model) && AccountContext.isValidHash(accountScope)) {
                            final Context storeContext = overflyStore.context;
                            // The write counts only if the scope is current before the commit, the
                            // commit succeeds, and the scope is still current afterwards. Because
                            // && short-circuits, a scope change before writing skips the commit
                            // entirely.
                            saveCardAppearanceLocally = accountScope.equals(AccountContext.getAccountScope(storeContext))
                                    && storeContext.getSharedPreferences(AccountContext.scopedKey("obrevex_card_appearance", accountScope), 0).edit().putString("model", model).putInt("metrics", metrics).commit()
                                    && accountScope.equals(AccountContext.getAccountScope(storeContext));
                        }
                    }
                    else {
                        // With no appearance object the command acts as a read, and it succeeds
                        // for the same account.
                        saveCardAppearanceLocally = true;
                    }
                }
                final AppearanceModel appearance = overflyStore.resolveCardAppearance(new OverflyStore(mainActivity, 0).loadOverflyConfig());
                // Success also needs the resolved appearance to equal the requested one; for
                // example, a good commit of metrics 3 that resolves to metrics 5 is reported as a
                // failure.
                saveCardAppearanceLocally = saveCardAppearanceLocally && (appearanceJson == null || (appearance.model.equals(appearanceJson.optString("model")) && appearance.metrics == appearanceJson.optInt("metrics")));
                if (saveCardAppearanceLocally && appearanceJson != null) {
                    // The presentation-changed broadcast goes only to this package, and only after
                    // a confirmed change.
                    mainActivity.sendBroadcast(new Intent("br.com.obrevex.copilot.teste.PRESENTATION_CHANGED").setPackage(mainActivity.getPackageName()));
                }
                final JSONObject reply = mainActivity.buildReply(requestId, saveCardAppearanceLocally ? "" : "Não foi possível salvar o modelo e os indicadores nesta conta.", saveCardAppearanceLocally);
                try {
                    // The reply always carries the resolved appearance, including on failure, so
                    // the caller can show what is actually in effect.
                    reply.put("appearance", new JSONObject().put("model", appearance.model).put("metrics", appearance.metrics));
                }
                catch (JSONException ex) {}
                MainActivity.deliverResult(callback, reply);
            }
            else if ("copilot_rating_visibility".equals(type)) {
                final String accountId = jsonObject.optString("accountId", "").trim();
                final String accountScope = AccountContext.hashAccountId(AccountContext.getAccountId(mainActivity));
                // Same account rule as the card appearance command: without it the request is not
                // written and the reply reports failure.
                final boolean sameAccount = !accountId.isEmpty() && accountId.equals(AccountContext.getAccountId(mainActivity)) && AccountContext.isValidHash(accountScope);
                final OverflyStore overflyStore = new OverflyStore(mainActivity, 0);
                boolean saveRatingVisibility = false;
                if (sameAccount) {
                    if (jsonObject.has("overflyShowRating")) {
                        final boolean showRating = jsonObject.optBoolean("overflyShowRating", true);
                        if (AccountContext.isValidHash(accountScope)) {
                            // The scope is checked again inside configLock so it cannot change
                            // between the check and the commit made by other code that takes the
                            // same lock.
                            synchronized (OverflyStore.configLock) {
                                if (accountScope.equals(AccountContext.getAccountScope(overflyStore.context))) {
                                    saveRatingVisibility = overflyStore.context.getSharedPreferences(AccountContext.scopedKey("obrevex_copilot_config", accountScope), 0).edit().putBoolean("card_show_rating", showRating).commit()
                                            && accountScope.equals(AccountContext.getAccountScope(overflyStore.context));
                                }
                            }
                        }
                    }
                    else {
                        // Without the overflyShowRating key the command is a read and succeeds.
                        saveRatingVisibility = true;
                    }
                }
                final boolean overlayEnabled = overflyStore.loadOverflyConfig().overlayEnabled;
                // After a write, success also needs the reloaded overlayEnabled to equal the
                // requested flag, which defaults to true, and that reloaded value is what the
                // reply reports.
                saveRatingVisibility = saveRatingVisibility && (!jsonObject.has("overflyShowRating") || overlayEnabled == jsonObject.optBoolean("overflyShowRating", true));
                if (saveRatingVisibility && jsonObject.has("overflyShowRating")) {
                    mainActivity.sendBroadcast(new Intent("br.com.obrevex.copilot.teste.PRESENTATION_CHANGED").setPackage(mainActivity.getPackageName()));
                }
                final JSONObject reply = mainActivity.buildReply(requestId, saveRatingVisibility ? "" : "Não foi possível salvar a exibição da nota nesta conta.", saveRatingVisibility);
                try {
                    reply.put("overflyShowRating", overlayEnabled);
                }
                catch (JSONException ex) {}
                MainActivity.deliverResult(callback, reply);
            }
            else if ("copilot_config_apply".equals(type)) {
                // Two modes: a full config object saved through saveLocalConfig, or just the four
                // card display fields merged into the stored config.
                final String requestAccountId = jsonObject.optString("accountId", "").trim();
                final String accountId = AccountContext.getAccountId(mainActivity);
                final String layout = jsonObject.optString("overflyLayout", "");
                final String profitMode = jsonObject.optString("overflyProfitMode", "");
                // Theme defaults to dark and opacity to 100, while layout and profit mode default
                // to empty, which fails the checks below.
                final String theme = jsonObject.optString("overflyTheme", "dark");
                final int opacityPercent = jsonObject.optInt("overflyOpacityPercent", 100);
                final OverflyStore overflyStore = new OverflyStore(mainActivity, 0);
                final JSONObject config = jsonObject.optJSONObject("config");
                boolean stored = false;
                if (config != null) {
                    // The full config is stored only when the payload accountId equals the current
                    // one and saveLocalConfig succeeds.
                    stored = requestAccountId.equals(accountId) && overflyStore.saveLocalConfig(AccountContext.hashAccountId(AccountContext.getAccountId(mainActivity)), config);
                }
                else if (requestAccountId.equals(accountId)) {
                    // Accepted values are theme dark or light, opacity 50 to 100, layout
                    // horizontal or vertical, and profit mode none, percent or amount; opacity 40,
                    // for example, skips the write and leaves stored false.
                    final String accountScope = AccountContext.hashAccountId(AccountContext.getAccountId(mainActivity));
                    // Only the card's visual fields are merged into the stored config
                    if (("dark".equals(theme) || "light".equals(theme)) && opacityPercent >= 50 && opacityPercent <= 100
                            && ("horizontal".equals(layout) || "vertical".equals(layout))
                            && ("none".equals(profitMode) || "percent".equals(profitMode) || "amount".equals(profitMode))
                            && AccountContext.isValidHash(accountScope)
                            && accountScope.equals(AccountContext.getAccountScope(overflyStore.context))) {
                        // The read, merge and commit of the stored config are done inside
                        // configLock so they see one consistent stored value.
                        synchronized (OverflyStore.configLock) {
                            final SharedPreferences sharedPreferences = overflyStore.context.getSharedPreferences(AccountContext.scopedKey("obrevex_copilot_config", accountScope), 0);
                            if (accountScope.equals(AccountContext.getAccountScope(overflyStore.context))) {
                                try {
                                    final String storedConfig = sharedPreferences.getString("config", "");
                                    // Keys already in the stored config are kept and only the four
                                    // display keys are replaced. Stored text that is not valid
                                    // JSON throws here, and the catch below logs it and leaves
                                    // stored false.
                                    final JSONObject merged = (storedConfig != null && !storedConfig.trim().isEmpty()) ? new JSONObject(storedConfig) : new JSONObject();
                                    merged.put("overflyLayout", layout);
                                    merged.put("overflyProfitMode", profitMode);
                                    merged.put("overflyTheme", theme);
                                    merged.put("overflyOpacityPercent", opacityPercent);
                                    if (accountScope.equals(AccountContext.getAccountScope(overflyStore.context))) {
                                        // The revision goes up by one on each merge, for example 7
                                        // to 8, and is committed together with the new config.
                                        final long revision = sharedPreferences.getLong("revision", 0L) + 1L;
                                        stored = sharedPreferences.edit().putString("config", merged.toString()).putLong("revision", revision).commit()
                                                && accountScope.equals(AccountContext.getAccountScope(overflyStore.context));
                                    }
                                }
                                catch (Exception ex) {
                                    // Only the exception class name is logged.
                                    Log.w("Kilora.Overfly", "Não foi possível aplicar o formato do card localmente: ".concat(ex.getClass().getSimpleName()));
                                }
                            }
                        }
                    }
                }
                // The config is reloaded after the write so the checks below compare the request
                // with what was actually saved.
                final AlertSettings o = overflyStore.loadOverflyConfig();
                boolean matches;
                if (config != null) {
                    // A full config matches only with a non-empty criteriaVersion equal to the
                    // stored one, the four cent values equal, and both ratings within 1e-6.
                    // Missing int keys read as -1, so for example a config without targetHourCents
                    // fails unless -1 was saved.
                    final String criteriaVersion = config.optString("criteriaVersion", "");
                    if (!stored || criteriaVersion.isEmpty() || !criteriaVersion.equals(o.voicePack)
                            || config.optInt("targetHourCents", -1) != o.areaRadiusMeters
                            || config.optInt("attentionHourCents", -1) != o.marketRadiusMeters
                            || config.optInt("targetKmCents", -1) != o.nearMeters
                            || config.optInt("attentionKmCents", -1) != o.farMeters
                            || !(Math.abs(config.optDouble("minPassengerRating", -1.0) - o.minRating) < 1.0E-6)
                            || !(Math.abs(config.optDouble("attentionPassengerRating", -1.0) - o.maxRating) < 1.0E-6)) {
                        matches = false;
                    }
                    else {
                        // The criteria mode is normalized on both sides before comparing, and an
                        // empty result fails; the four display fields must also match.
                        final String criteriaMode = RunEvaluator.normalizeMode(config.optString("criteriaMode", ""));
                        matches = !criteriaMode.isEmpty() && criteriaMode.equals(RunEvaluator.normalizeMode(o.unit))
                                && config.optString("overflyLayout", "").equals(o.orientation)
                                && config.optString("overflyProfitMode", "").equals(o.valueMode)
                                && config.optString("overflyTheme", "dark").equals(o.theme)
                                && config.optInt("overflyOpacityPercent", 100) == o.volumePercent;
                    }
                }
                else {
                    // The display-only path checks just the four fields it merged.
                    matches = layout.equals(o.orientation) && profitMode.equals(o.valueMode) && theme.equals(o.theme) && opacityPercent == o.volumePercent;
                }
                // Both the write and the check after reloading must succeed before anything is
                // broadcast.
                final boolean applied = stored && matches;
                if (applied) {
                    // bubbleEnabled is reported as centerNotifications, and when it is off the
                    // last offer maps are cleared, the same rule as the tool preferences command.
                    if (!o.bubbleEnabled) {
                        CopilotHelper.clearLastOfferMaps(mainActivity);
                    }
                    mainActivity.sendBroadcast(new Intent("br.com.obrevex.copilot.teste.PRESENTATION_CHANGED").setPackage(mainActivity.getPackageName()));
                }
                final JSONObject reply = mainActivity.buildReply(requestId, applied ? "" : "Não foi possível aplicar as configurações do Copiloto nesta conta.", applied);
                // The reloaded values are returned even on failure, so the caller can resync its
                // form with what is stored.
                try {
                    reply.put("overflyLayout", o.orientation);
                    reply.put("overflyProfitMode", o.valueMode);
                    reply.put("overflyTheme", o.theme);
                    reply.put("overflyOpacityPercent", o.volumePercent);
                    reply.put("saveOfferScreenshots", o.notificationsEnabled);
                    reply.put("centerNotifications", o.bubbleEnabled);
                    reply.put("criteriaVersion", o.voicePack);
                    reply.put("criteriaMode", o.unit);
                    reply.put("targetHourCents", o.areaRadiusMeters);
                    reply.put("attentionHourCents", o.marketRadiusMeters);
                    reply.put("targetKmCents", o.nearMeters);
                    reply.put("attentionKmCents", o.farMeters);
                    reply.put("minPassengerRating", o.minRating);
                    reply.put("attentionPassengerRating", o.maxRating);
                }
                catch (JSONException ex) {}
                MainActivity.deliverResult(callback, reply);
            }
            else if ("copilot_accessibility_consent".equals(type)) {
                final String version = jsonObject.optString("version");
                final String acceptedAt = jsonObject.optString("acceptedAt");
                final boolean accountActive = AccountContext.hasActiveAccount(mainActivity);
                boolean consentSaved = false;
                // Only the one accepted version literal with a non-blank acceptedAt is stored; any
                // other version gets the failure reply.
                if (accountActive && "2026-08-31-v1".equals(version) && acceptedAt != null && !acceptedAt.trim().isEmpty()) {
                    final String accountScope = AccountContext.hashAccountId(AccountContext.getAccountId(mainActivity));
                    if (AccountContext.isValidHash(accountScope) && accountScope.equals(AccountContext.hashAccountId(AccountContext.getAccountId(mainActivity)))) {
                        // apply updates memory and writes to disk later, and success is decided by
                        // checking again that the account scope has not changed.
                        mainActivity.getApplicationContext().getSharedPreferences(AccountContext.scopedKey("obrevex_copilot_accessibility_consent", accountScope), 0).edit().putString("version", "2026-08-31-v1").putString("accepted_at", acceptedAt.trim()).apply();
                        consentSaved = accountScope.equals(AccountContext.hashAccountId(AccountContext.getAccountId(mainActivity)));
                    }
                }
                MainActivity.deliverResult(callback, mainActivity.buildReply(requestId, consentSaved ? "" : "Não foi possível salvar o aceite na conta atual.", consentSaved));
            }
            else if ("copilot_sound_preview".equals(type)) {
                // Both previews are handed to the activity together with the callback, which
                // answers from there.
                mainActivity.playSoundPreview(callback, jsonObject);
            }
            else if ("copilot_voice_preview".equals(type)) {
                mainActivity.playVoicePreview(callback, jsonObject);
            }
            else if (!"copilot_alerts_list".equals(type) && !"copilot_alerts_clear".equals(type)) {
                if ("copilot_config_refresh".equals(type)) {
                    // Refreshing runs on the worker through ConfigRefreshTask, which receives the
                    // callback and request id.
                    mainActivity.runOnWorker(new ConfigRefreshTask(mainActivity, jsonObject, callback, requestId));
                }
                else if ("copilot_offer_history_list".equals(type)) {
                    final String accountScope = AccountContext.hashAccountId(AccountContext.getAccountId(mainActivity));
                    // History listing runs on the worker as ActivityTask variant 2, scoped by the
                    // hashed account id.
                    mainActivity.runOnWorker(new ActivityTask(mainActivity, requestId, accountScope, callback, 2));
                }
                else if ("copilot_state".equals(type)) {
                    // Reading state also turns diagnostics logging off if it is on. The
                    // notification listener is re-armed only when the payload allows it, the
                    // copilot is enabled and it is not already active.
                    final int bubbleSequence = JourneyBubbleService.sequence;
                    if (DiagnosticsLog.isEnabled(mainActivity)) {
                        DiagnosticsLog.disable(mainActivity);
                    }
                    if (jsonObject.optBoolean("allowArmAfterConfirmedConfig", false) && CopilotHelper.isCopilotEnabled(mainActivity) && !CopilotHelper.isCopilotActive(mainActivity)) {
                        OfferNotificationService.rearmListener(mainActivity);
                    }
                    MainActivity.deliverResult(callback, mainActivity.buildReply(requestId, "", true));
                }
                else if ("copilot_enable".equals(type)) {
                    // Checks run in this order: master switch, premium access, then overlay,
                    // notification listener and accessibility permissions. With all three granted
                    // the enable runs on the worker; otherwise startCopilotEnable takes over, with
                    // allowDeferred defaulting to false.
                    if (!CopilotGeo.isMasterEnabled(mainActivity)) {
                        MainActivity.deliverResult(callback, mainActivity.buildReply(requestId, "Ligue o Copiloto (bolinha MK) primeiro.", false));
                    }
                    else if (!PremiumAccess.hasAccess(mainActivity)) {
                        MainActivity.deliverResult(callback, mainActivity.buildReply(requestId, "Seu teste grátis terminou. Assine o Premium para usar o Copiloto.", false));
                    }
                    else if (Settings.canDrawOverlays(mainActivity) && CopilotHelper.isNotificationListenerEnabled(mainActivity) && CopilotHelper.isAccessibilityServiceEnabled(mainActivity)) {
                        final String accountScope = AccountContext.hashAccountId(AccountContext.getAccountId(mainActivity));
                        mainActivity.runOnWorker(new ActivityTask(mainActivity, accountScope, callback, requestId));
                    }
                    else {
                        mainActivity.startCopilotEnable(requestId, callback, jsonObject.optBoolean("allowDeferred", false));
                    }
                }
                else if ("copilot_disable".equals(type)) {
                    // Disabling bumps masterToggleCount, turns diagnostics off, clears the enabled
                    // flag and tells the bubble service that the app is in the foreground.
                    ++mainActivity.masterToggleCount;
                    final int bubbleSequence = JourneyBubbleService.sequence;
                    if (DiagnosticsLog.isEnabled(mainActivity)) {
                        DiagnosticsLog.disable(mainActivity);
                    }
                    CopilotHelper.setCopilotEnabled(mainActivity, false);
                    JourneyBubbleService.setAppForeground(mainActivity, true);
                    JourneyBubbleService.sendForegroundState(mainActivity, Boolean.TRUE);
                    MainActivity.deliverResult(callback, mainActivity.buildReply(requestId, "", true));
                }
                else {
                    MainActivity.deliverResult(callback, mainActivity.buildReply(requestId, "Comando do Copiloto não reconhecido.", false));
                }
            }
            else {
                mainActivity.handleAlerts(callback, jsonObject);
            }
            // The return keeps every non-modules type from reaching the modules block below.
            return;
        }
        try {
            // The modules commands throw on account mismatch, and the catch turns the message into
            // the error reply.
            if (!jsonObject.optString("accountId", "").equals(AccountContext.getAccountId(mainActivity))) {
                throw new IllegalStateException("A conta mudou. Reabra o aplicativo.");
            }
            if ("copilot_modules_master".equals(type)) {
                final boolean enabled = jsonObject.optBoolean("enabled");
                // Enabling without overlay permission opens the system settings screen for this
                // package, but the master flag is still set to enabled right after.
                if (enabled && !Settings.canDrawOverlays(mainActivity)) {
                    mainActivity.startActivity(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + mainActivity.getPackageName())));
                }
                if (!enabled) {
                    // The toggle count goes up only when switching off, matching copilot_disable.
                    ++mainActivity.masterToggleCount;
                }
                CopilotGeo.setMasterEnabled(mainActivity, enabled);
            }
            else if ("copilot_modules_tools".equals(type)) {
                CopilotGeo.setToolsEnabled(mainActivity, jsonObject.optBoolean("enabled"));
            }
            else if ("copilot_modules_tool_preferences".equals(type)) {
                if (!CopilotGeo.isToolsEnabled(mainActivity)) {
                    throw new IllegalStateException("Ligue Ferramentas primeiro.");
                }
                // getBoolean throws JSONException when either flag is missing, so both must be
                // present, and the message of that exception becomes the error.
                if (!new OverflyStore(mainActivity, 0).saveToolToggles(jsonObject.getBoolean("saveOfferScreenshots"), jsonObject.getBoolean("centerNotifications"), AccountContext.hashAccountId(AccountContext.getAccountId(mainActivity)))) {
                    throw new IllegalStateException("Não foi possível salvar as ferramentas nesta conta.");
                }
                // Offer maps are cleared only after the new toggles have been saved.
                if (!jsonObject.getBoolean("centerNotifications")) {
                    CopilotHelper.clearLastOfferMaps(mainActivity);
                }
                mainActivity.sendBroadcast(new Intent("br.com.obrevex.copilot.teste.PRESENTATION_CHANGED").setPackage(mainActivity.getPackageName()));
            }
            else if ("copilot_modules_bubble_appearance".equals(type)) {
                // The color string and opacity are validated inside saveBubbleAppearance, and a
                // false result is reported as invalid input.
                if (!AccountContext.saveBubbleAppearance(mainActivity, jsonObject.getString("color"), jsonObject.getInt("opacityPercent"), AccountContext.hashAccountId(AccountContext.getAccountId(mainActivity)))) {
                    throw new IllegalArgumentException("Confira a cor e a transparência da bolinha.");
                }
            }
            else if (!"copilot_modules_state".equals(type)) {
                // copilot_modules_state is the read-only type; anything else with the modules
                // prefix ends here.
                throw new IllegalArgumentException("Comando inválido.");
            }
            // Every accepted modules command answers with the full modules status built after the
            // change.
            MainActivity.deliverResult(callback, new JSONObject().put("requestId", requestId).put("ok", true).put("modules", CopilotGeo.buildStatusJson(mainActivity)));
        }
        catch (Exception ex) {
            MainActivity.deliverResult(callback, mainActivity.buildReply(requestId, ex.getMessage(), false));
        }
    }

    /**
     * Dispatches on kind. Kinds 2, 5, 6 and 7 call the handlers above, 0, 1, 3 and 4 run inline,
     * and 8, 9, 10 and any unknown value pass the stored payload on unchanged.
     */
    @Override
    public final void run() {
        switch (this.kind) {
            // Any kind without its own case delivers the payload as the result through
            // MainActivity.deliverResult.
            default: {
                final long[] retryDelaysMs = MainActivity.RETRY_DELAYS_MS;
                MainActivity.deliverResult(this.callback, this.payload);
                return;
            }
            // Applies or clears the signed-in session. auth_clear wipes the session and the active
            // account. Otherwise a token of 1 to 16384 characters and an accountId are required,
            // and switching to a different account hash clears the old session first. The planning
            // flag and copilot config are then stored, premium state is saved, and services are
            // stopped or re-armed to match.
            case 0: {
                final ResultCallback callback = this.callback;
                final long[] retryDelaysMs = MainActivity.RETRY_DELAYS_MS;
                final MainActivity activity = this.activity;
                final JSONObject payload = this.payload;
                final String requestId = payload.optString("requestId");
                final String type = payload.optString("type");
                // The settings stay null unless a copilotConfig is processed, and only then are
                // the criteria values added to the reply.
                AlertSettings o = null;
                boolean ok = false;
                String error = "";
                // Step that is reported when preparing the session fails
                String stage = "session";
                try {
                    // Clearing also removes the shortcut by passing a null scope.
                    if ("auth_clear".equals(type)) {
                        activity.clearSession();
                        ((SessionHandle) activity.sessionStore.session).clear();
                        AccountContext.clearActiveAccount(activity);
                        CommunityShortcutActivity.updateShortcut(activity, null);
                        ok = true;
                    }
                    else {
                        final String token = payload.optString("token", "").trim();
                        final String accountId = payload.optString("accountId", "").trim();
                        // A bad token or missing accountId clears everything and reports an error
                        // with ok false, without throwing.
                        if (token.isEmpty() || token.length() > 16384 || accountId.isEmpty()) {
                            activity.clearSession();
                            ((SessionHandle) activity.sessionStore.session).clear();
                            AccountContext.clearActiveAccount(activity);
                            error = "Sessão de acesso inválida.";
                        }
                        else {
                            // The account hashes are compared, and the previous session is cleared
                            // only if there was one, meaning the current scope is non-empty. The
                            // session handle and the active account are cleared on any change.
                            final String newScope = AccountContext.hashAccountId(accountId);
                            final String currentScope = AccountContext.hashAccountId(AccountContext.getAccountId(activity));
                            if (!currentScope.equals(newScope)) {
                                if (!currentScope.isEmpty()) {
                                    activity.clearSession();
                                }
                                ((SessionHandle) activity.sessionStore.session).clear();
                                AccountContext.clearActiveAccount(activity);
                            }
                            // A rejected accountId throws while stage is still session, so it gets
                            // the generic session error.
                            if (!AccountContext.setActiveAccount(activity, accountId)) {
                                throw new IllegalStateException("Identificador de conta inválido.");
                            }
                            // The token is stored only after the account is accepted, so it
                            // belongs to the new scope.
                            activity.sessionStore.setToken(token);
                            CommunityShortcutActivity.updateShortcut(activity, newScope);
                            // has is used so an absent key leaves the stored costsConfigured value
                            // untouched instead of setting it to false.
                            if (payload.has("planningConfigured")) {
                                final boolean planningConfigured = payload.optBoolean("planningConfigured");
                                activity.getSharedPreferences(AccountContext.getScopedPrefsName(activity, "module_runtime_v1"), 0).edit().putBoolean("costsConfigured", planningConfigured).apply();
                            }
                            final JSONObject copilotConfig = payload.optJSONObject("copilotConfig");
                            if (copilotConfig != null) {
                                // stage is updated before each phase so the catch can report where
                                // the failure happened.
                                stage = "copilot-config";
                                final OverflyStore overflyStore = new OverflyStore(activity, 0);
                                final boolean storeConfigLocally = overflyStore.saveLocalConfig(AccountContext.hashAccountId(AccountContext.getAccountId(activity)), copilotConfig);
                                o = overflyStore.loadOverflyConfig();
                                // Same verification as copilot_config_apply, except the mode goes
                                // through resolveMode and is compared directly with the reloaded
                                // unit.
                                if (!storeConfigLocally || copilotConfig.optString("criteriaVersion", "").isEmpty()
                                        || !copilotConfig.optString("criteriaVersion", "").equals(o.voicePack)
                                        || copilotConfig.optInt("targetHourCents", -1) != o.areaRadiusMeters
                                        || copilotConfig.optInt("attentionHourCents", -1) != o.marketRadiusMeters
                                        || copilotConfig.optInt("targetKmCents", -1) != o.nearMeters
                                        || copilotConfig.optInt("attentionKmCents", -1) != o.farMeters
                                        || !(Math.abs(copilotConfig.optDouble("minPassengerRating", -1.0) - o.minRating) < 1.0E-6)
                                        || !(Math.abs(copilotConfig.optDouble("attentionPassengerRating", -1.0) - o.maxRating) < 1.0E-6)
                                        || !RunEvaluator.resolveMode(copilotConfig.optString("criteriaMode", "")).equals(o.unit)) {
                                    throw new IllegalStateException("Configuração do Semáforo não confirmada.");
                                }
                            }
                            stage = "copilot-runtime";
                            final boolean premiumAccess = payload.optBoolean("premiumAccess", false);
                            // Premium state from the payload is saved first and hasAccess is then
                            // checked. Without access, community monitoring, the demo, recording,
                            // the journey, the copilot and diagnostics are all stopped, and a stop
                            // failure for recording is ignored.
                            PremiumAccess.savePremium(activity, premiumAccess, payload.optLong("premiumValidUntilMs", 0L), payload.optString("premiumPlan", ""));
                            if (!PremiumAccess.hasAccess(activity)) {
                                CommunityMonitorService.stop(activity);
                                CommunityDemoService.stop(activity);
                                try {
                                    TripRecordingService.stop(activity);
                                }
                                catch (RuntimeException ignored) {}
                                JourneyBubbleService.stopJourney(activity);
                                CopilotHelper.setCopilotEnabled(activity, false);
                                DiagnosticsLog.disable(activity);
                            }
                            else if (!payload.optBoolean("deferCopilotArm", false) && CopilotHelper.isCopilotEnabled(activity)) {
                                OfferNotificationService.rearmListener(activity);
                            }
                            // When a journey is active, MainActivityTask variant 1 is queued on
                            // the worker.
                            if (JourneyBubbleService.isJourneyActive(activity)) {
                                activity.runOnWorker(new MainActivityTask(activity, 1));
                            }
                            ok = true;
                        }
                    }
                }
                catch (RuntimeException ex) {
                    ok = false;
                    Log.w("Kilora.Android", "auth_session failed at " + stage + ": " + ex.getClass().getSimpleName());
                    error = "copilot-config".equals(stage) ? "Não foi possível confirmar as faixas do Semáforo no aparelho." : ("copilot-runtime".equals(stage) ? "Não foi possível preparar os serviços do Copiloto no aparelho." : "Não foi possível proteger a sessão no aparelho.");
                }
                final JSONObject json = new JSONObject();
                try {
                    json.put("requestId", requestId);
                    json.put("ok", ok);
                    if (!ok) {
                        json.put("error", error);
                    }
                    // The criteria values are added only after a successful config check, so a
                    // session without copilotConfig replies with just requestId and ok.
                    if (ok && o != null) {
                        json.put("criteriaVersion", o.voicePack);
                        json.put("criteriaMode", o.unit);
                        json.put("targetHourCents", o.areaRadiusMeters);
                        json.put("attentionHourCents", o.marketRadiusMeters);
                        json.put("targetKmCents", o.nearMeters);
                        json.put("attentionKmCents", o.farMeters);
                        json.put("minPassengerRating", o.minRating);
                        json.put("attentionPassengerRating", o.maxRating);
                    }
                    // Errors while building or sending the reply are swallowed, so the caller may
                    // get no answer.
                    callback.onResult(json.toString());
                }
                catch (JSONException | RuntimeException ex) {}
                return;
            }
            // risk_* commands on an OverflyStore created with variant 2. Every recognized command
            // that succeeds sends the risk-settings-changed broadcast, including the read-only
            // risk_state. Unknown types and a missing rule send no broadcast.
            case 1: {
                final ResultCallback callback = this.callback;
                final long[] retryDelaysMs = MainActivity.RETRY_DELAYS_MS;
                final Context context = this.activity;
                final JSONObject payload = this.payload;
                final String requestId = payload.optString("requestId");
                final String type = payload.optString("type");
                final OverflyStore riskStore = new OverflyStore(context, 2);
                try {
                    final JSONObject reply = MainActivity.buildRiskResponse(requestId, "", true);
                    if ("risk_state".equals(type)) {
                        final JSONObject state;
                        // Load and describe are done on the same store inside its monitor.
                        synchronized (riskStore) {
                            state = riskStore.describeRiskState(riskStore.loadRiskState());
                        }
                        reply.put("state", state);
                    }
                    else if ("risk_set_stop_alerts".equals(type)) {
                        final boolean enabled = payload.optBoolean("enabled", false);
                        final JSONObject state;
                        synchronized (riskStore) {
                            final TrackingState riskSettings = riskStore.loadRiskState();
                            // The stop-alerts flag is stored as pendingStop; loading, changing and
                            // saving happen in one synchronized block.
                            riskSettings.pendingStop = enabled;
                            riskStore.saveRiskState(riskSettings);
                            state = riskStore.describeRiskState(riskSettings);
                        }
                        reply.put("state", state);
                    }
                    else if ("risk_set_alerts".equals(type)) {
                        reply.put("state", riskStore.updateAlertToggles(payload.optBoolean("addressEnabled", false), payload.optBoolean("marketEnabled", false)));
                    }
                    else if ("risk_save_rule".equals(type)) {
                        reply.put("state", riskStore.saveRiskRule(payload.optString("id", ""), payload.optString("category", ""), payload.optString("text", "")));
                    }
                    else if ("risk_delete_rule".equals(type)) {
                        // A missing rule gets its own reply, and the method returns before the
                        // broadcast.
                        if (!riskStore.deleteRiskRule(payload.optString("id", ""))) {
                            final JSONObject notFound = MainActivity.buildRiskResponse(requestId, "A regra não foi encontrada neste aparelho.", false);
                            if (callback != null) {
                                callback.onResult(notFound.toString());
                            }
                            return;
                        }
                        final JSONObject state;
                        synchronized (riskStore) {
                            state = riskStore.describeRiskState(riskStore.loadRiskState());
                        }
                        reply.put("state", state);
                    }
                    else if ("risk_clear_rules".equals(type)) {
                        reply.put("state", riskStore.clearRiskRules());
                    }
                    else {
                        // risk_restore_market_defaults is the last recognized type; anything else
                        // replies with an error and no broadcast.
                        if (!"risk_restore_market_defaults".equals(type)) {
                            final JSONObject unknown = MainActivity.buildRiskResponse(requestId, "Comando de Endereços de Risco não reconhecido.", false);
                            if (callback != null) {
                                callback.onResult(unknown.toString());
                            }
                            return;
                        }
                        reply.put("state", riskStore.restoreDefaultRiskRules());
                    }
                    context.sendBroadcast(new Intent("br.com.obrevex.copilot.teste.RISK_SETTINGS_CHANGED").setPackage(context.getPackageName()));
                    if (callback != null) {
                        callback.onResult(reply.toString());
                    }
                }
                catch (IllegalArgumentException ex) {
                    final JSONObject invalid = MainActivity.buildRiskResponse(requestId, ex.getMessage(), false);
                    if (callback != null) {
                        callback.onResult(invalid.toString());
                    }
                }
                catch (JSONException ex) {
                    final JSONObject failed = MainActivity.buildRiskResponse(requestId, "Não foi possível salvar as regras neste aparelho.", false);
                    if (callback != null) {
                        callback.onResult(failed.toString());
                    }
                }
                return;
            }
            case 2: {
                this.handleCopilot();
                return;
            }
            // Journey commands. Every type needs a signed-in account, and start also needs premium
            // access.
            case 3: {
                final long[] retryDelaysMs = MainActivity.RETRY_DELAYS_MS;
                final MainActivity activity = this.activity;
                final JSONObject payload = this.payload;
                final String requestId = payload.optString("requestId");
                final String type = payload.optString("type");
                final ResultCallback callback = this.callback;
                if (AccountContext.getAccountId(activity).isEmpty()) {
                    MainActivity.deliverJourneyResult(callback, activity.buildJourneyReply(requestId, "Entre na sua conta para acessar a Jornada deste usuário.", false));
                }
                else if ("journey_state".equals(type)) {
                    MainActivity.deliverJourneyResult(callback, activity.buildJourneyReply(requestId, "", true));
                }
                else if ("journey_start".equals(type)) {
                    if (!PremiumAccess.hasAccess(activity)) {
                        MainActivity.deliverJourneyResult(callback, activity.buildJourneyReply(requestId, "Seu teste grátis terminou. Assine o Premium para usar a Jornada.", false));
                    }
                    else {
                        try {
                            // The journey is started before community monitoring. If the monitor
                            // start throws, the journey has already started, yet the reply reports
                            // failure.
                            JourneyBubbleService.startJourney(activity);
                            CommunityMonitorService.start(activity);
                            MainActivity.deliverJourneyResult(callback, activity.buildJourneyReply(requestId, "", true));
                        }
                        catch (RuntimeException ex) {
                            MainActivity.deliverJourneyResult(callback, activity.buildJourneyReply(requestId, "O Android não permitiu iniciar a jornada.", false));
                        }
                    }
                }
                else if ("journey_stop".equals(type)) {
                    try {
                        JourneyBubbleService.stopJourney(activity);
                        MainActivity.deliverJourneyResult(callback, activity.buildJourneyReply(requestId, "", true));
                    }
                    catch (RuntimeException ex) {
                        MainActivity.deliverJourneyResult(callback, activity.buildJourneyReply(requestId, "O Android não permitiu encerrar a jornada.", false));
                    }
                }
                else {
                    MainActivity.deliverJourneyResult(callback, activity.buildJourneyReply(requestId, "Comando de jornada não reconhecido.", false));
                }
                return;
            }
            // Shares plain text that must be 1 to 500 characters after trimming.
            case 4: {
                final long[] retryDelaysMs = MainActivity.RETRY_DELAYS_MS;
                final Context context = this.activity;
                final String requestId = this.payload.optString("requestId");
                final String text = this.payload.optString("text", "").trim();
                final ResultCallback callback = this.callback;
                if (text.isEmpty() || text.length() > 500) {
                    MainActivity.deliverError(callback, requestId, "Texto para compartilhar inválido.");
                    return;
                }
                try {
                    final Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra("android.intent.extra.TEXT", text);
                    // Plain text goes in the intent itself, so no Uri grant is needed.
                    context.startActivity(Intent.createChooser(shareIntent, "Compartilhar pelo Kilora"));
                    final JSONObject json = new JSONObject();
                    json.put("requestId", requestId);
                    json.put("ok", true);
                    callback.onResult(json.toString());
                }
                catch (RuntimeException | JSONException ex) {
                    MainActivity.deliverError(callback, requestId, "Não foi possível abrir o compartilhamento.");
                }
                return;
            }
            case 5: {
                this.sharePdfReport();
                return;
            }
            case 6: {
                this.handleCamera();
                return;
            }
            case 7: {
                this.handleCommunity();
                return;
            }
            // Kinds 8, 9 and 10 behave the same: the stored payload is handed to
            // deliverCameraResult as the result.
            case 8: {
                final long[] retryDelaysMs = MainActivity.RETRY_DELAYS_MS;
                this.activity.deliverCameraResult(this.callback, this.payload);
                return;
            }
            case 9: {
                final long[] retryDelaysMs = MainActivity.RETRY_DELAYS_MS;
                this.activity.deliverCameraResult(this.callback, this.payload);
                return;
            }
            case 10: {
                final long[] retryDelaysMs = MainActivity.RETRY_DELAYS_MS;
                this.activity.deliverCameraResult(this.callback, this.payload);
                return;
            }
        }
    }
}
