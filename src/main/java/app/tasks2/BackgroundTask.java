/*
 * Runs one of many small jobs, chosen by the integer kind, against a target object and up to three
 * argument slots that each branch casts to the types it expects. A caller builds the task with
 * matching arguments and posts it to a thread, and run does the work once. Kinds 6, 7 and 10 do
 * network or file work and hand their outcome back through a handler post or runOnUiThread, while
 * other kinds update views or services directly. Kinds 11 to 13 read and rewrite per-offer
 * metadata files under the shared OverflyStore.evidenceLock, and any kind outside 0 to 18
 * schedules an event through the default branch.
 */
package app.tasks2;

import app.tasks.EventSendTask;

import app.component.CacheKey;

import camera.video.ExportResultUpdate;

import camera.session.CaptureHolder;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.camera.ComponentHolder;
import app.camera.ReferralStore;
import app.bridge.ResultCallback;
import app.credentials.CompositeCallback;
import app.referral.ConstructorCreator;

import app.collect.OverlayFrame;

import api.ApiClient;

import app.overlay.AccountContext;
import app.overlay.AreasMapTextConsumer;
import app.overlay.CommunityHelper;
import app.overlay.CommunityReports;
import app.overlay.CopilotGeo;
import app.overlay.DispatchTask;
import app.overlay.JourneyPanelView;
import app.overlay.JsonRequestHandler;
import app.overlay.MetricData;
import app.overlay.OfferData;
import app.overlay.OfferRecord;
import app.overlay.OverflyStore;
import app.overlay.OverlayTask;
import app.overlay.SavePreferencesTask;
import app.overlay.SirenPlayer;
import app.overlay.SirenTiming;
import app.overlay.StateListener;
import app.overlay.TerritoryIndex;
import app.overlay.TonePlayTask;

import concurrent.ResultSink;

import events.callback.EventCallback;
import events.model.EventContext;
import events.model.EventRecord;
import events.persistence.PersistentEventQueue;
import events.scheduling.EventScheduler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.obrevex.copilot.AreasMapActivity;
import br.com.obrevex.copilot.JourneyBubbleService;
import br.com.obrevex.copilot.MainActivity;
import br.com.obrevex.copilot.OfferNotificationService;

/**
 * Runnable whose work is chosen by {@code kind}; the other fields carry that work's arguments.
 */
public final class BackgroundTask
        implements Runnable {

    /**
     * Selects the switch branch in run: values 0 to 18 each have their own branch, and every other
     * value runs the event-scheduling default branch.
     */
    public final int kind;
    /**
     * The object the work acts on; its required type depends on kind, for example AreasMapActivity
     * for kinds 2 to 5 and OfferNotificationService for kinds 11 to 14.
     */
    public final Object target;
    /**
     * Positional arguments whose meaning and type are fixed by kind; a value of the wrong type
     * fails with ClassCastException only when run casts it.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Stores the arguments as given with no checks, so a mismatch between kind and argument types
     * shows up only when run executes.
     */
    public BackgroundTask(Object target, Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void run() {
        // Arrow cases do not fall through; a break inside a case leaves the whole switch, which
        // several branches use to stop early.
        switch (kind) {
            // Applies range and params through the owner's helper and reports through the sink:
            // onSuccess(null) when apply returns, or onFailure with the RuntimeException it threw;
            // errors that are not RuntimeExceptions bypass the sink.
            case 0 -> {
                v.x_2 range = (v.x_2) first;
                Map params = (Map) second;
                ResultSink sink = (ResultSink) third;
                GeoUtil owner = (GeoUtil) target;
                try {
                    owner.helper.apply(range, params);
                    sink.onSuccess(null);
                } catch (RuntimeException e) {
                    sink.onFailure(e);
                }
            }
            // Same success and failure contract as kind 0, but the work goes through the owner's
            // stage instead of a helper.
            case 1 -> {
                v.x_2 range = (v.x_2) first;
                Map params = (Map) second;
                ResultSink sink = (ResultSink) third;
                L.f owner = (L.f) target;
                try {
                    owner.stage.apply(range, params);
                    sink.onSuccess(null);
                } catch (RuntimeException e) {
                    sink.onFailure(e);
                }
            }
            // Plays a test alarm from the area-map settings screen: sound comes from the switch,
            // voice is forced off, volume comes from the seek bar, and any failure replaces the
            // text view content with an error message.
            case 2 -> {
                android.widget.Switch source = (android.widget.Switch) first;
                android.widget.SeekBar volume = (android.widget.SeekBar) second;
                TextView empty = (TextView) third;
                AreasMapActivity map = (AreasMapActivity) target;
                try {
                    // Parsing the string form yields a separate object, so the put calls below
                    // never change map.settingsJson itself.
                    final org.json.JSONObject settings = new org.json.JSONObject(map.settingsJson.toString())
                            .put("sound", source.isChecked())
                            .put("voice", false)
                            .put("volume", volume.getProgress());
                    // The player is created on first use and kept on the activity; its listener is
                    // replaced on every run so progress text goes to the view passed this time.
                    if (map.simulationController == null) map.simulationController = new SirenPlayer(map);
                    map.simulationController.listener = new AreasMapTextConsumer(map, empty);
                    map.simulationController.playAlarm(100, true, settings, 2);
                } catch (Exception exception) {
                    empty.setText("Não foi possível iniciar o alarme.");
                }
            }
            // Redraws a three-button choice: second is a one-element int array holding the 1-based
            // selection, so a value of 2 gives candy[1] the accent background and dark text while
            // the other two get the plain colors.
            case 3 -> {
                AreasMapActivity map = (AreasMapActivity) target;
                for (int i = 0;
                     i < 3;
                     i++) {
                    // first must hold at least three buttons, since indexes 0 to 2 are read.
                    Button[] candy = (Button[]) first;
                    candy[i].setBackground(map.createRoundedBackground(((int[]) second)[0] == i + 1 ? map.theme.accentColor : map.theme.textColor, 12));
                    candy[i].setTextColor(((int[]) second)[0] == i + 1 ? 0xFF17120E : map.theme.dividerColor);
                }
                ((TextView) third).setText(((int[]) second)[0] == 1
                        ? "Remove a cor e os alertas só para você. O mapa dos outros motoristas permanece igual."
                        : "Sua avaliação será compartilhada com os motoristas Rodavia.");
            }
            // Submits the chosen rating for an area; contentDirty blocks a second submission while
            // one is pending, and nothing in this branch sets it back to false.
            case 4 -> {
                AreasMapActivity map = (AreasMapActivity) target;
                if (!map.contentDirty) {
                    int choice = ((int[]) first)[0];
                    TextView empty = (TextView) third;
                    String code = (String) second;
                    // Choice 1 is handled locally: the area is marked normal for this user only,
                    // the dialog closes, the selection is cleared and areas reload; an exception
                    // puts its message in the text view instead.
                    if (choice == 1) {
                        try {
                            CommunityHelper.setNormalArea(map, code, true);
                            map.dismissDialog();
                            map.selectedAreaId = "";
                            map.loadAreas();
                            map.showToast("Normal somente para você.");
                        } catch (Exception exception) {
                            empty.setText(exception.getMessage());
                        }
                    } else {
                        // Set before the request starts so a repeated tap does nothing while it
                        // runs.
                        map.contentDirty = true;
                        empty.setText("Enviando avaliação…");
                        Dialog dialog = map.activeDialog;
                        // The dialog may already be gone; when present it is made non-cancelable
                        // so the user cannot close it mid-send.
                        if (dialog != null) dialog.setCancelable(false);
                        CompositeCallback callback = new CompositeCallback(map, dialog, code, empty);
                        Context applicationContext = map.getApplicationContext();
                        // The account hash is read now, so the report is tied to the account
                        // active at the moment of submission.
                        CommunityReports.executor.execute(new DispatchTask(code,
                                choice,
                                applicationContext,
                                AccountContext.getActiveAccountHash(applicationContext),
                                callback));
                    }
                }
            }
            // Applies freshly loaded area data to the map screen; loadingBase is cleared before
            // the alive check so the flag is reset even when the activity has ended.
            case 5 -> {
                AreasMapActivity map = (AreasMapActivity) target;
                map.loadingBase = false;
                if (map.isAlive()) {
                    map.areaSnapshot = (TerritoryIndex) first;
                    map.allAreas = (ArrayList<OfferRecord>) second;
                    map.areaStates = (JSONObject) third;
                    // The lookup table is rebuilt from scratch, keyed by each record's name, so
                    // records from an earlier load do not linger.
                    map.areasById.clear();
                    for (OfferRecord area : (List<OfferRecord>) map.allAreas) {
                        map.areasById.put(area.name, area);
                    }
                    map.lastSettingsStamp = CommunityReports.getRevision(map);
                    // Every selected code is cached again against the new data before the map
                    // update and search filter run.
                    for (String code :
                            (java.util.Set<String>) map.selectedCodes) {
                        map.cacheArea(code);
                    }
                    map.scheduleMapUpdate();
                    map.filterSearchResults();
                    // A focusId extra that names a known area selects it once the map exists;
                    // removing both extras keeps a later reload from jumping to it again.
                    String focus = map.getIntent().getStringExtra("focusId");
                    if (focus != null && !focus.isEmpty() && map.areasById.containsKey(focus) && map.map != null) {
                        map.selectArea(focus, true);
                        map.getIntent().removeExtra("focusId");
                        map.getIntent().removeExtra("fromIndicator");
                    } else if (map.getIntent().getBooleanExtra("fromIndicator", false) && map.map != null) {
                        map.getIntent().removeExtra("fromIndicator");
                        map.requestLocation();
                    }
                }
            }
            // Syncs community area reports: sends each region with its cached version, merges
            // changed and unchanged regions, validates every cell, stores the result if the
            // account is still active, and posts the message and success flag to the main handler.
            case 6 -> {
                Context context = (Context) target;
                List<String> regions = (ArrayList<String>) first;
                String accountId = (String) second;
                StateListener refresh = (StateListener) third;
                String message = "";
                boolean ok = true;
                try {
                    JSONObject previous;
                    try {
                        // Unreadable cached JSON falls back to an empty object, which makes every
                        // version below empty and so asks the server for full data.
                        previous = new JSONObject(context.getSharedPreferences(AccountContext.getScopedPrefsName(context, "area_community_v1"), Context.MODE_PRIVATE).getString("regionCache", "{}"));
                    } catch (JSONException ignored) {
                        previous = new JSONObject();
                    }
                    StringBuilder ids = new StringBuilder();
                    StringBuilder versions = new StringBuilder();
                    // Ids and versions are built in the same order; with regions [a, b] and only a
                    // cached at version 7, ids becomes "a,b" and versions "7,".
                    for (String id :
                            regions) {
                        if (ids.length() > 0) {
                            ids.append(',');
                            versions.append(',');
                        }
                        ids.append(id);
                        JSONObject cached = previous.optJSONObject(id);
                        versions.append(cached == null ? "" : cached.optString("version"));
                    }
                    JSONObject response = CommunityReports.requestWithRefresh(context, accountId, "/api/areas/community?regions=" + ids + "&versions=" + versions, "GET", null);
                    // A response without a regions array throws JSONException, which the outer
                    // catch turns into a failed sync.
                    JSONArray changed = response.getJSONArray("regions");
                    JSONObject regionCache = new JSONObject();
                    JSONObject cells = new JSONObject();
                    for (int index = 0; index < changed.length(); index++) {
                        JSONObject region = changed.getJSONObject(index);
                        String id = region.getString("id");
                        // Unchanged regions are taken from the local cache.
                        JSONObject entry = region.optBoolean("changed") ? region : previous.optJSONObject(id);
                        // A region reported unchanged but absent from the local cache cannot be
                        // rebuilt, so the whole sync fails and the message asks the user to
                        // refresh again.
                        if (entry == null) {
                            throw new IllegalStateException("Cache incompleto. Atualize novamente.");
                        }
                        // The new cache holds only regions present in this response, so regions
                        // the server did not return drop out of it.
                        regionCache.put(id, entry);
                        JSONArray regionCells = entry.getJSONArray("cells");
                        for (int cellIndex = 0; cellIndex < regionCells.length(); cellIndex++) {
                            JSONObject cell = regionCells.getJSONObject(cellIndex);
                            String cellId = cell.getString("cell_id");
                            // Any invalid cell id, or a level outside 1 to 3, rejects the whole
                            // response rather than skipping the bad cell.
                            if (!CopilotGeo.isValidCellId(cellId)) {
                                throw new IllegalStateException("Área recebida inválida.");
                            }
                            int level = cell.getInt("level");
                            if (level < 1 || level > 3) {
                                throw new IllegalStateException("Nível recebido inválido.");
                            }
                            // Cells are keyed by cell_id across all regions; a repeated id
                            // replaces the earlier cell, because JSONObject.put overwrites.
                            cells.put(cellId, cell);
                        }
                    }
                    // The size check runs after merging, so an oversized result stores nothing and
                    // keeps the previous data.
                    if (cells.length() > 10000) {
                        throw new IllegalStateException("Região excede o limite local.");
                    }
                    // If the active account changed during the request, nothing is written, yet
                    // the success message below is still reported.
                    if (CommunityReports.isAccountCurrent(context, accountId)) {
                        int eligible = 0;
                        Iterator<String> keys = cells.keys();
                        while (keys.hasNext()) {
                            // Only cells with at least one contributor count as eligible; a
                            // missing contributors value reads as 0 and is skipped.
                            if (cells.getJSONObject(keys.next()).optInt("contributors") >= 1)
                                eligible++;
                        }
                        // The old cells string is read before editing so the revision can be
                        // compared with it.
                        String previousCells = context.getSharedPreferences(AccountContext.scopedKey("area_community_v1", AccountContext.getActiveAccountHash(context)), Context.MODE_PRIVATE).getString("cells", "{}");
                        SharedPreferences.Editor editor = context.getSharedPreferences(AccountContext.scopedKey("area_community_v1", AccountContext.getActiveAccountHash(context)), Context.MODE_PRIVATE).edit()
                                .putString("regionCache", regionCache.toString())
                                .putString("cells", cells.toString())
                                .putInt("eligibleCount", eligible)
                                .putStringSet("regions", new HashSet<>(regions))
                                .putLong("checkedAt", System.currentTimeMillis())
                                .putString("lastConsolidation", response.optString("lastConsolidation"));
                        // The revision timestamp moves only when the stored cells text differs, so
                        // an unchanged download leaves the revision as it was.
                        if (!previousCells.equals(cells.toString()))
                            editor.putLong("revision", System.currentTimeMillis());
                        editor.apply();
                    }
                    message = "Relatos atualizados. Consolidação a cada 30 minutos.";
                } catch (Exception exception) {
                    // An exception without a message is shown as a no-connection notice saying the
                    // last report package is kept.
                    message = exception.getMessage() == null ? "Sem conexão. Mantido o último pacote de relatos." : exception.getMessage();
                    ok = false;
                } finally {
                    // Runs on every path, so this account is cleared from the running set even
                    // after a failure, letting a later sync start.
                    synchronized (CommunityReports.runningSyncs) {
                        CommunityReports.runningSyncs.remove(accountId);
                    }
                }
                String finalMessage = message;
                boolean finalOk = ok;
                CommunityReports.mainHandler.post(new OverlayTask(context,
                        accountId,
                        refresh,
                        finalMessage,
                        finalOk,
                        0));
            }
            // Runs the journey request with a client bound to the service and account; any IO,
            // JSON or runtime failure becomes error text, with a default message when the
            // exception has none.
            case 7 -> {
                JsonRequestHandler request = (JsonRequestHandler) first;
                String accountId = (String) second;
                JourneyBubbleService service = (JourneyBubbleService) target;
                JSONObject refreshed = null;
                String error = "";
                try {
                    refreshed = request.request(new ApiClient(service, accountId));
                } catch (IOException | JSONException | RuntimeException exception) {
                    error = exception.getMessage() == null ? "Não foi possível salvar na sua conta." : exception.getMessage();
                }
                // The result goes back through the main handler as a kind 5 DispatchTask;
                // refreshed stays null when the request failed.
                service.mainHandler.post(new DispatchTask(service, accountId, error, refreshed, (String) third, 5));
            }
            // Builds the copilot settings screen, but only when the panel exists and first matches
            // the hash of the currently active account, so results for another account are
            // dropped.
            case 8 -> {
                JourneyBubbleService service = (JourneyBubbleService) target;
                if (service.overlayPanel != null && ((String) first).equals(AccountContext.hashAccountId(AccountContext.getActiveAccountId(service)))) {
                    service.overlayPanel.setBusy(null, false);
                    // A null second keeps the journey cached earlier, which then supplies the
                    // preferences and settings read below.
                    if (second != null) service.cachedJourney = (JSONObject) second;
                    JourneyPanelView panel = service.overlayPanel;
                    JSONObject preferences = service.cachedJourney.optJSONObject("copilotPreferences");
                    JSONObject settings = service.cachedJourney.optJSONObject("settings");
                    if (settings == null) settings = new JSONObject();
                    panel.currentScreen = "copilot_settings";
                    panel.showHeader("Configurações do Copiloto",
                            "Preferências sincronizadas com sua conta");
                    // Work on a copy so the cached preferences stay untouched until saved.
                    JSONObject values;
                    if (preferences == null) {
                        values = new JSONObject();
                    } else {
                        try {
                            values = new JSONObject(preferences.toString());
                        } catch (JSONException exception) {
                            values = new JSONObject();
                        }
                    }
                    // Fuel price and consumption prefer the settings object, then the preferences
                    // copy, then a default: with no fuelPriceCents in settings and 650 in
                    // preferences the field shows 650 formatted by formatCents, and with neither
                    // it shows 620.
                    EditText fuelPrice = panel.addTextField("Preço do combustível (R$/L)", "Ex.: 6,20");
                    fuelPrice.setText(JourneyPanelView.formatCents(settings.optLong("fuelPriceCents",
                            values.optLong("fuelPriceCents", 620L))));
                    EditText consumption = panel.addTextField("Consumo do veículo (km/L)", "Ex.: 10,5");
                    consumption.setText(JourneyPanelView.formatDecimal(settings.optDouble("consumption",
                            values.optDouble("consumption", 10.0))));
                    CheckBox voiceAlerts = panel.addCheckBox("Alertas por voz", values.optBoolean("voiceAlerts", false));
                    CheckBox soundAlerts = panel.addCheckBox("Alertas sonoros", values.optBoolean("soundAlerts", false));
                    CheckBox centerNotifications = panel.addCheckBox("Centralizar notificações",
                            values.optBoolean("centerNotifications", false));
                    // Each spinner gets parallel label and value arrays, and the stored value
                    // picks the initial selection, with both as the default here.
                    Spinner criteriaMode = panel.addSpinner("Critérios analisados",
                            JourneyPanelView.buildOptions(new String[]{"Todos", "Automático (hora + KM)", "Hora + KM",
                                    "Hora + nota", "KM + nota", "Hora", "KM", "Nota", "Nenhum"},
                                    new String[]{"all", "both", "hour-km", "hour-rating", "km-rating", "hour", "km",
                                            "rating", "none"}), values.optString("criteriaMode", "both"));
                    Spinner cardMode = panel.addSpinner("Critérios exibidos no card",
                            JourneyPanelView.buildOptions(new String[]{"Hora + KM", "Todos", "Hora", "KM", "Nota", "Hora + nota",
                                    "KM + nota", "Nenhum"},
                                    new String[]{"both", "all", "hour", "km", "rating", "hour-rating", "km-rating",
                                            "none"}), values.optString("overflyCardMode", "both"));
                    Spinner cardLayout = panel.addSpinner("Formato do card",
                            JourneyPanelView.buildOptions(new String[]{"Horizontal", "Vertical"},
                                    new String[]{"horizontal", "vertical"}),
                            values.optString("overflyLayout", "horizontal"));
                    Spinner cardTheme = panel.addSpinner("Tema do card",
                            JourneyPanelView.buildOptions(new String[]{"Escuro", "Claro"}, new String[]{"dark", "light"}),
                            values.optString("overflyTheme", "dark"));
                    Spinner soundProfile = panel.addSpinner("Perfil de som",
                            JourneyPanelView.buildOptions(new String[]{"Sino", "Suave", "Pulso"},
                                    new String[]{"bell", "soft", "pulse"}), values.optString("soundProfile", "bell"));
                    // Money targets are held in cents and shown through formatCents; ratings are
                    // plain decimals shown through formatDecimal.
                    EditText targetHour = panel.addTextField("Meta por hora (R$)", "Ex.: 60,00");
                    targetHour.setText(JourneyPanelView.formatCents(values.optLong("targetHourCents", 6000L)));
                    EditText attentionHour = panel.addTextField("Atenção por hora (R$)", "Ex.: 40,00");
                    attentionHour.setText(JourneyPanelView.formatCents(values.optLong("attentionHourCents", 4000L)));
                    EditText targetKm = panel.addTextField("Meta por KM (R$)", "Ex.: 2,00");
                    targetKm.setText(JourneyPanelView.formatCents(values.optLong("targetKmCents", 200L)));
                    EditText attentionKm = panel.addTextField("Atenção por KM (R$)", "Ex.: 1,50");
                    attentionKm.setText(JourneyPanelView.formatCents(values.optLong("attentionKmCents", 150L)));
                    EditText minRating = panel.addTextField("Nota mínima desejada", "Ex.: 4,80");
                    minRating.setText(JourneyPanelView.formatDecimal(values.optDouble("minPassengerRating", 4.8)));
                    EditText attentionRating = panel.addTextField("Nota de atenção", "Ex.: 4,50");
                    attentionRating.setText(JourneyPanelView.formatDecimal(values.optDouble("attentionPassengerRating", 4.5)));
                    // The save task receives the copied preferences together with every input
                    // view, so it can read the edited values when the action button triggers it.
                    SavePreferencesTask save = new SavePreferencesTask(panel, values, fuelPrice, targetHour, attentionHour,
                            targetKm, attentionKm, consumption, minRating, attentionRating,
                            voiceAlerts, soundAlerts, centerNotifications, criteriaMode, cardMode, cardLayout,
                            cardTheme, soundProfile);
                    panel.addActionButton(panel.content, save, "Salvar configurações");
                    // third must be non-null; an empty string means there is no status to show.
                    String status = (String) third;
                    if (!status.isEmpty())
                        service.overlayPanel.setStatus(status, true);
                }
            }
            // Applies a camera status update for the active account only; a null status or history
            // keeps the values already held by the service.
            case 9 -> {
                JourneyBubbleService service = (JourneyBubbleService) target;
                if (service.overlayPanel != null && ((String) first).equals(AccountContext.hashAccountId(AccountContext.getActiveAccountId(service)))) {
                    JSONObject status = (JSONObject) second;
                    if (status != null) service.runtimeState = status;
                    JSONArray history = (JSONArray) third;
                    if (history != null) service.history = history;
                    // A stopping state clears the pending camera toggle on the panel before the
                    // state is evaluated.
                    if (status != null && "stopping".equals(status.optString("state")))
                        service.overlayPanel.clearPendingAction("camera_toggle");
                    boolean active = service.onCameraState(status);
                    // Only the home and camera summary screens are redrawn; other screens are left
                    // as they are.
                    if ("home".equals(service.overlayPanel.currentScreen)) {
                        service.refreshPanel();
                    } else if ("camera_summary".equals(service.overlayPanel.currentScreen)) {
                        service.overlayPanel.renderCameraSummary(service.runtimeState, service.history);
                    }
                    // An active camera shows the recording result; otherwise only an idle state
                    // with a non-empty error, seen on the home screen, raises a long toast.
                    if (active) {
                        service.showRecordingResult(status);
                    } else {
                        String state = status == null ? "" : status.optString("state", "");
                        if ("idle".equals(state)) {
                            String message = status == null ? "" : status.optString("error", "").trim();
                            if (!message.isEmpty() && "home".equals(service.overlayPanel.currentScreen))
                                Toast.makeText(service, message, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            // Copies a local file into a content Uri in 64 KiB chunks; try-with-resources closes
            // both streams, and any failure yields a generic error message with success left
            // false.
            case 10 -> {
                File source = (File) first;
                Uri destination = (Uri) second;
                String exportName = (String) third;
                MainActivity host = (MainActivity) target;
                boolean success = false;
                String message = "";
                try (FileInputStream input = new FileInputStream(source);
                     OutputStream output = host.getContentResolver().openOutputStream(destination)) {
                    // openOutputStream can return null, which is turned into an IOException so it
                    // takes the same failure path.
                    if (output == null) throw new IOException("Destino de exportação indisponível.");
                    byte[] buffer = new byte[65536];
                    int read;
                    // The loop ends only when read returns -1; a zero-length read writes nothing
                    // and continues.
                    while ((read = input.read(buffer)) >= 0) {
                        if (read > 0) output.write(buffer, 0, read);
                    }
                    output.flush();
                    success = true;
                } catch (IOException | RuntimeException exception) {
                    message = "Não foi possível concluir a exportação.";
                }
                // The outcome is posted with runOnUiThread so the export result is handled on the
                // UI thread.
                host.runOnUiThread(new ExportResultUpdate(host, exportName, success, message));
            }
            // Records captured offer data in the account's evidence directory; the whole branch
            // holds evidenceLock so it cannot interleave with kinds 12 and 13 on the same files.
            case 11 -> {
                OfferNotificationService service = (OfferNotificationService) target;
                OfferData offer = (OfferData) first;
                CacheKey source = (CacheKey) second;
                String offerId = (String) source.offerId;
                String accountId = (String) third;
                OverflyStore store = service.riskLookupProvider;
                synchronized (OverflyStore.evidenceLock) {
                    // Stops without writing when the offer or its value is missing, the value is
                    // zero or less, the offer id is invalid, or the account is no longer current.
                    if (offer == null
                            || offer.valueCents == null
                            || offer.valueCents <= 0
                            || !OverflyStore.isValidOfferId(offerId)
                            || !store.isCurrentAccount(accountId)) {
                        break;
                    }
                    File directory = store.accountEvidenceDir(accountId);
                    // A missing directory is created; if it cannot be created, nothing is written.
                    if (directory == null
                            || !directory.exists() && !directory.mkdirs()) {
                        break;
                    }
                    long now = System.currentTimeMillis();
                    File metadata = OverflyStore.offerMetadataFile(directory, offerId);
                    JSONObject previous = OverflyStore.readJsonFile(metadata);
                    // Keeps the original capture time from an earlier file, so repeated captures
                    // of one offer do not reset it.
                    long capturedAt = previous != null
                            ? previous.optLong("capturedAt", now)
                            : now;
                    // With no earlier file both image flags are false; with one, a missing
                    // imageAvailable key defaults to whether the file name ends in .jpg.json.
                    boolean imageAvailable = previous != null
                            && previous.optBoolean("imageAvailable",
                            metadata.getName().endsWith(".jpg.json"));
                    boolean imageSaved = previous != null
                            && previous.optBoolean("imageSavedToGallery", false);
                    try {
                        OverflyStore.writeCaptureMetadata(metadata,
                                offer,
                                offerId,
                                accountId,
                                capturedAt,
                                imageAvailable,
                                imageSaved,
                                true);
                    } catch (IOException exception) {
                        Log.w("Rodavia.Overfly", "Não foi possível salvar os dados locais da oferta.");
                    }
                    // Pruning runs even when the write failed, inside the same lock.
                    OverflyStore.pruneCaptures(directory);
                }
            }
            // Records whether the offer was accepted or rejected in its metadata file.
            case 12 -> {
                OfferNotificationService service = (OfferNotificationService) target;
                String offerId = (String) first;
                String accountId = (String) second;
                String outcome = (String) third;
                OverflyStore store = service.riskLookupProvider;
                // Because && binds tighter than ||, the final clause rejects any outcome other
                // than accepted or rejected; these checks run before taking the lock.
                if (!OverflyStore.isValidOfferId(offerId)
                        || !store.isCurrentAccount(accountId)
                        || !"accepted".equals(outcome)
                                && !"rejected".equals(outcome)) {
                    break;
                }
                synchronized (OverflyStore.evidenceLock) {
                    File directory = store.accountEvidenceDir(accountId);
                    File metadata = directory == null
                            ? null
                            : OverflyStore.offerMetadataFile(directory, offerId);
                    JSONObject value = OverflyStore.readJsonFile(metadata);
                    // Updates only a file that exists and whose ownerScope equals this account, so
                    // another account's metadata is never changed here.
                    if (value == null
                            || !accountId.equals(value.optString("ownerScope"))) {
                        break;
                    }
                    try {
                        value.put("outcome", outcome);
                        value.put("outcomeAt", System.currentTimeMillis());
                        OverflyStore.writeJsonAtomically(metadata, value);
                    } catch (JSONException | IOException exception) {
                        Log.w("Rodavia.Overfly",
                                "Não foi possível salvar o resultado local da oferta.");
                    }
                }
            }
            // Stores the offer evaluation in the existing metadata file under the same lock and
            // owner checks as kind 12.
            case 13 -> {
                OfferNotificationService service = (OfferNotificationService) target;
                String offerId = (String) first;
                String accountId = (String) second;
                MetricData evaluation = (MetricData) third;
                OverflyStore store = service.riskLookupProvider;
                if (!OverflyStore.isValidOfferId(offerId)
                        || evaluation == null
                        || !store.isCurrentAccount(accountId)) {
                    break;
                }
                synchronized (OverflyStore.evidenceLock) {
                    File directory = store.accountEvidenceDir(accountId);
                    File metadata = directory == null
                            ? null
                            : OverflyStore.offerMetadataFile(directory, offerId);
                    JSONObject value = OverflyStore.readJsonFile(metadata);
                    if (value == null
                            || !accountId.equals(value.optString("ownerScope"))) {
                        break;
                    }
                    try {
                        // Missing text fields are stored as empty strings, and missing numbers as
                        // JSONObject.NULL so the key stays with an explicit null, whereas putting
                        // a plain null would remove the key.
                        value.put("decisionStatus",
                                evaluation.status != null ? evaluation.status : "");
                        value.put("decisionLabel",
                                evaluation.detail != null ? evaluation.detail : "");
                        // The mapping is by position: total becomes kmRateCents, count
                        // hourRateCents, height profitCents and width profitPercent.
                        value.put("kmRateCents", evaluation.total != null
                                ? evaluation.total
                                : JSONObject.NULL);
                        value.put("hourRateCents", evaluation.count != null
                                ? evaluation.count
                                : JSONObject.NULL);
                        value.put("profitCents", evaluation.height != null
                                ? evaluation.height
                                : JSONObject.NULL);
                        value.put("profitPercent", evaluation.width != null
                                ? evaluation.width
                                : JSONObject.NULL);
                        // valueType is put as is, so a null value removes profitMode from the file
                        // instead of storing null.
                        value.put("profitMode", evaluation.valueType);
                        value.put("evaluationSavedAt", System.currentTimeMillis());
                        OverflyStore.writeJsonAtomically(metadata, value);
                    } catch (JSONException | IOException exception) {
                        Log.w("Rodavia.Overfly",
                                "Não foi possível salvar a avaliação local da oferta.");
                    }
                }
            }
            // Plays the second tone pulse of an offer alert; alertTask is cleared first because
            // this task is the pending alert now running.
            case 14 -> {
                String sound = (String) third;
                OfferNotificationService service = (OfferNotificationService) target;
                service.alertTask = null;
                ToneGenerator generator = (ToneGenerator) second;
                // If the offer is no longer ready, the generator is handed to onToneFinished and
                // no pulse is played.
                if (!service.isOfferReady((OverlayFrame) first)) {
                    service.onToneFinished(generator);
                    break;
                }
                try {
                    if (!generator.startTone(SirenTiming.gain(sound),
                            SirenTiming.baseDuration(sound))) {
                        // Turning a false return into an exception sends both kinds of failure
                        // through the same cleanup and log, which records only the exception class
                        // name.
                        throw new IllegalStateException("pulse rejected");
                    }
                } catch (RuntimeException exception) {
                    service.onToneFinished(generator);
                    Log.w("Rodavia.Overfly",
                            "Segundo pulso indisponível: "
                                    + exception.getClass().getSimpleName());
                    break;
                }
                // The follow-up task is posted 190 ms before the sound's full duration ends; with
                // a duration of 600 ms it would run after 410 ms.
                service.clearTask = new TonePlayTask(service, generator, 1);
                service.mainHandler.postDelayed(service.clearTask,
                        SirenTiming.duration(sound) - 190);
            }
            // Reads install referrer details, keeps them only when every field passes validation,
            // always ends the client connection, and then delivers the values to the callback.
            case 15 -> {
                J.a_2 client = (J.a_2) first;
                ComponentHolder store = (ComponentHolder) target;
                String code = "";
                String nonce = "";
                String signature = "";
                long startedAt = 0L;
                long issuedAt = 0L;
                try {
                    ConstructorCreator details = client.getResponse();
                    Bundle bundle = (Bundle) details.bundle;
                    Uri referrer = null;
                    String raw = bundle.getString("install_referrer");
                    if (raw != null && !raw.trim().isEmpty()) {
                        // The raw referrer is a query string, so it is prefixed with a fixed base
                        // URL and a question mark to let Uri parse its parameters.
                        referrer = Uri.parse("https://rodavia.example/?" + raw.trim());
                    }
                    code = ReferralStore.extractReferralCode(referrer);
                    // String.valueOf turns a missing parameter into the text null, which then
                    // fails the hex checks below.
                    nonce = referrer == null
                            ? ""
                            : String.valueOf(referrer.getQueryParameter("utm_term"));
                    signature = referrer == null
                            ? ""
                            : String.valueOf(referrer.getQueryParameter("sig"));
                    String issuedRaw = referrer == null
                            ? "" : String.valueOf(referrer.getQueryParameter("utm_content"));
                    // A non-numeric or non-positive issue time becomes 0, which also blocks
                    // storing the referral.
                    try {
                        issuedAt = Long.parseLong(issuedRaw);
                        if (issuedAt <= 0L) {
                            issuedAt = 0L;
                        }
                    } catch (NumberFormatException exception) {
                        issuedAt = 0L;
                    }
                    // The install start is given in seconds and stored in milliseconds, so 1234
                    // becomes 1234000; a missing key reads as 0.
                    startedAt = bundle.getLong("install_begin_timestamp_seconds") * 1000L;
                    // A referral is kept only with a non-empty code, a 32-character lowercase hex
                    // nonce, a 64-character lowercase hex signature and a positive issue time.
                    if (!code.isEmpty()
                            && nonce.matches("[a-f0-9]{32}")
                            && signature.matches("[a-f0-9]{64}")
                            && issuedAt > 0L) {
                        ((SharedPreferences) ((ReferralStore) store.quaternary).preferences).edit()
                                .putString("referral_code", code)
                                .putLong("install_started_at", startedAt)
                                .putString("referral_nonce", nonce)
                                .putString("referral_signature", signature)
                                .putLong("referral_issued_at", issuedAt)
                                .apply();
                    } else {
                        // On failed validation every referral field is blanked, but startedAt is
                        // still delivered.
                        code = "";
                        nonce = "";
                        signature = "";
                        issuedAt = 0L;
                    }
                } catch (Exception exception) {
                    // Whatever was read before the failure is still delivered.
                } finally {
                    ReferralStore.endConnection(client);
                }
                // Runs after both success and caught failure, so the callback is called once per
                // task with the values held at that point.
                ReferralStore.deliverResult((ResultCallback) second,
                        (String) third,
                        code,
                        startedAt,
                        nonce,
                        signature,
                        issuedAt);
            }
            // Kinds 16 to 18 forward a camera2 capture completion, progress or failure to the
            // holder's callback, running it on whatever thread runs this task.
            case 16 -> ((android.hardware.camera2.CameraCaptureSession.CaptureCallback) ((CaptureHolder) target).callback).onCaptureCompleted((android.hardware.camera2.CameraCaptureSession) first,
                    (android.hardware.camera2.CaptureRequest) second,
                    (android.hardware.camera2.TotalCaptureResult) third);
            case 17 -> ((android.hardware.camera2.CameraCaptureSession.CaptureCallback) ((CaptureHolder) target).callback).onCaptureProgressed((android.hardware.camera2.CameraCaptureSession) first,
                    (android.hardware.camera2.CaptureRequest) second,
                    (android.hardware.camera2.CaptureResult) third);
            case 18 -> ((android.hardware.camera2.CameraCaptureSession.CaptureCallback) ((CaptureHolder) target).callback).onCaptureFailed((android.hardware.camera2.CameraCaptureSession) first,
                    (android.hardware.camera2.CaptureRequest) second,
                    (android.hardware.camera2.CaptureFailure) third);
            // Schedules an event: looks up the transport backend by name and, when it is
            // registered, queues a send task; an unknown backend or any exception only logs a
            // warning.
            default -> {
                EventRecord reference = (EventRecord) first;
                EventCallback callback = (EventCallback) second;
                EventContext context = (EventContext) third;
                EventScheduler client = (EventScheduler) target;
                Logger logger = EventScheduler.logger;
                try {
                    o1.g_2 backend = client.registry.lookup(reference.backendName);
                    if (backend == null) {
                        String problem = "Transport backend '" + reference.backendName + "' is not registered";
                        logger.warning(problem);
                        new IllegalArgumentException(problem);
                        callback.getClass();
                    } else {
                        // The registered backend, cast to l1.c_2, builds the transport context,
                        // and the send task is queued on the client's executor as a
                        // PersistentEventQueue with 10 as its kind.
                        EventContext transport = ((l1.c_2) backend).create(context);
                        ((PersistentEventQueue) client.executor).enqueue(new EventSendTask(client, reference, transport, 10));
                        callback.getClass();
                    }
                } catch (Exception exception) {
                    logger.warning("Error scheduling event " + exception.getMessage());
                    callback.getClass();
                }
            }
        }
    }
}
