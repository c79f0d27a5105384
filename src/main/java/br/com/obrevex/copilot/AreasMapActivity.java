/*
 * Shows a full-screen map, built entirely in code, where the signed-in account can search named
 * areas, select one, rate its attention level in a bottom sheet, and run a driving simulation
 * through CommunityDemoService. onCreate first checks that the intent's accountScope matches the
 * hash of the active account. It then builds the views, starts loadAreas on the single background
 * executor, and hands the map to MapLoadCallback once the map is ready. The fields areasById,
 * selectedAreaId, selectedCodes, the GeoJSON sources and the posted runnables are shared between
 * these steps and the helper tasks that receive this activity. Lifecycle callbacks forward start,
 * stop, pause and resume to the map view and its renderer.
 */
package br.com.obrevex.copilot;

import app.camera.DispatchAdapter;
import app.camera.StringUtils;
import app.overlay.AccountContext;
import app.overlay.ActionRunnable;
import app.overlay.AreaLoadCallback;
import app.overlay.AreaUtils;
import app.overlay.AreasMapEditorActionListener;
import app.overlay.AreasMapTask;
import app.overlay.AreasMapTask2;
import app.overlay.AreasMapTextWatcher;
import app.overlay.ArrowView;
import app.overlay.CaptureUtils;
import app.overlay.CommunityHelper;
import app.overlay.CommunityReports;
import app.overlay.CopilotGeo;
import app.overlay.DialogClickListener;
import app.overlay.DismissListener;
import app.overlay.DispatchTask;
import app.overlay.FontDialogBuilder;
import app.overlay.InsetsListener;
import app.overlay.LocationForwarder;
import app.overlay.MapLoadCallback;
import app.overlay.NamedThreadFactory;
import app.overlay.OfferRecord;
import app.overlay.RadioAccessibilityDelegate;
import app.overlay.RunnableClickListener;
import app.overlay.ServiceStopReceiver;
import app.overlay.SimulationRefreshTask;
import app.overlay.SirenPlayer;
import app.overlay.TerritoryIndex;
import overlay.TerritoryMatch;
import app.overlay.ThemePalette;
import app.tasks.PointCollection;
import app.tasks2.BackgroundTask;
import runners.TaskRunnable;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import listeners.ChoiceClickListener;

import support.BitmapUtils;
import support.CameraUpdateFactory;
import support.ReceiverRegistrar;

import geometry.ArcShape;
import geometry.BoundsBox;
import geometry.GeoFeature;
import geometry.GeoPoint;

import picker.PickerIndex;

import choice.ChoiceListener;

import java.io.ByteArrayOutputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import camera.CameraBoundsUpdate;
import camera.CameraTransform;

import widgets.CompassView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.maps.F_2;
import org.maplibre.android.maps.M_2;
import org.maplibre.android.maps.renderer.MapRenderer;
import org.maplibre.android.maps.u_2;
import org.maplibre.android.storage.FileSource;
import org.maplibre.android.style.sources.GeoJsonSource;

public final class AreasMapActivity extends Activity {
    /**
     * Set true in onStart and false in onStop and onDestroy. It is static and volatile, so code on
     * any thread reads the latest value without holding a reference to the activity.
     */
    public static volatile boolean foregroundActive;
    public ArrowView statusIndicatorView;
    public TextView statusLabel;
    public ProgressBar progressBar;
    public Button startButton;
    public Button pauseButton;
    /**
     * Re-entry guard for fitGridToView. A nested call that arrives while the zoom range is being
     * reset returns at once. The finally block clears the flag on every path.
     */
    public boolean adjustingGrid;
    public boolean pendingRefresh;
    /**
     * Recorded only after the account-change receiver is registered. onCreate can finish before
     * that point, and onDestroy then skips unregisterReceiver, which would otherwise throw for a
     * receiver that was never registered.
     */
    public boolean receiverRegistered;
    public boolean contentDirty;
    /**
     * Set by loadAreas so a second load is not queued while one is running. filterSearchResults
     * also reads it to show "Carregando base…" instead of the not-found hint.
     */
    public boolean loadingBase;
    /**
     * startDemoService and scheduleSimulationStart do nothing unless this is true. While it is
     * set, onBackPressed stops the simulation instead of closing the screen, and onResume restarts
     * the simulation tick.
     */
    public boolean simulating;
    /** Set by MapLoadCallback once the map and its sources exist; map updates wait for it. */
    public boolean initialized;
    public ThemePalette theme;
    public F_2 mapView;
    public u_2 map;
    public GeoJsonSource areaSource;
    public GeoJsonSource selectionSource;
    public GeoJsonSource locationSource;
    public GeoJsonSource trailSource;
    /**
     * Incremented once in onDestroy. It is volatile, so reads from other threads see the new
     * count.
     */
    public volatile int destroyGeneration;
    /**
     * Must be non-null for selectArea to look up territories when the screen was opened from the
     * indicator. onResume also reloads areas only when it is non-null.
     */
    public TerritoryIndex areaSnapshot;
    public TextView messageView;
    public TextView summaryView;
    public TextView communityStatusView;
    public EditText searchInput;
    public LinearLayout searchResults;
    public LinearLayout detailsPanel;
    public LinearLayout simulationPanel;
    public Button saveButton;
    /**
     * Non-null only while location updates are registered. stopLocationUpdates removes the
     * listener and nulls this field, and requestLocation calls it before registering a new one so
     * two listeners never overlap.
     */
    public LocationForwarder locationListener;
    public SirenPlayer simulationController;
    /**
     * Holds at most one sheet at a time. showSheet dismisses the previous one through
     * dismissDialog before it stores the new dialog here.
     */
    public Dialog activeDialog;
    /**
     * Taken from the intent's "accountScope" extra. An empty value makes isSessionValid false, so
     * almost every entry point bails out or finishes.
     */
    public String accountScope = "";
    /**
     * Empty means nothing is selected. showAreaLevelDialog returns without opening a sheet, and
     * stopSimulation skips reselecting.
     */
    public String selectedAreaId = "";
    public final boolean hexMode = true;
    /**
     * Every delayed UI task is posted on this main-thread handler. onDestroy cancels all of them
     * with removeCallbacksAndMessages(null).
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread, so area loads run one at a time in submission order. onDestroy stops
     * it with shutdownNow.
     */
    public final ExecutorService backgroundExecutor =
        Executors.newSingleThreadExecutor(new NamedThreadFactory(0));
    public int lastLevel = -1;
    /**
     * Compared with CommunityReports.getRevision in onResume to decide whether areas must be
     * reloaded. It starts at -1.
     */
    public long lastSettingsStamp = -1L;
    /**
     * The list filterSearchResults scans. Every element is cast to OfferRecord there, so only
     * OfferRecord instances may be stored.
     */
    public List allAreas = Collections.emptyList();
    /**
     * Cache from area id to its geometry and label, filled by cacheArea. selectArea ignores any id
     * that has no entry here.
     */
    public final HashMap<String, OfferRecord> areasById = new HashMap<>();
    /**
     * Sorted and free of duplicates, because it is a TreeSet. updateSummary shows its size,
     * onSaveInstanceState stores it as "selection", and loadAreas passes a copy to the background
     * thread.
     */
    public final TreeSet selectedCodes = new TreeSet<>();
    public JSONObject areaLevels = new JSONObject();
    public JSONObject settingsJson = new JSONObject();
    public JSONObject areaStates = new JSONObject();
    /**
     * Registered in onCreate for the account-context-changed broadcast and unregistered in
     * onDestroy when receiverRegistered is set.
     */
    public final ServiceStopReceiver accountChangeReceiver =
        new ServiceStopReceiver(this, 0);
    /**
     * The runnables are kept in fields so removeCallbacks can cancel exactly the instance that was
     * posted. showMessage reposts this one to hide the message after 6 s, and onPause cancels
     * stopRunnable.
     */
    public final AreasMapTask hideMessageRunnable =
        new AreasMapTask(this, 0);
    public final AreasMapTask refreshRunnable =
        new AreasMapTask(this, 1);
    public final AreasMapTask stopRunnable =
        new AreasMapTask(this, 2);
    /**
     * Both stay at -1 until fitGridToView computes a range. Later calls compare against them and
     * skip the work when the new range is within 0.025 of both.
     */
    public double minZoom = -1d;
    public double maxZoom = -1d;
    /**
     * onResume reposts refreshTick 60 s ahead. simulationTick drives the simulation while
     * simulating is set, and onPause cancels both.
     */
    public final SimulationRefreshTask refreshTick =
        new SimulationRefreshTask(this, 0);
    /**
     * Posted by scheduleMapUpdate with a 140 ms delay. Removing it first coalesces a burst of
     * changes into a single update.
     */
    public final AreasMapTask updateRunnable =
        new AreasMapTask(this, 3);
    public final SimulationRefreshTask simulationTick =
        new SimulationRefreshTask(this, 1);

    /**
     * Converts an area's geometry into a GeoJSON Feature with a MultiPolygon geometry. Each entry
     * of area.matrix is one polygon, each polygon is a list of rings, and each ring becomes a list
     * of [lng, lat] pairs. The given properties object is attached as it is. A ring with an odd
     * number of values makes ring[i + 1] run past the end and throw
     * ArrayIndexOutOfBoundsException.
     */
    public static JSONObject toGeoJsonFeature(
        OfferRecord area, JSONObject properties)
        throws JSONException {
        JSONArray polygons = new JSONArray();
        for (double[][] polygon : area.matrix) {
            JSONArray rings = new JSONArray();
            for (double[] ring : polygon) {
                JSONArray coordinates = new JSONArray();
                // Rings are stored as flat [lng, lat, lng, lat, ...] arrays.
                for (int i = 0; i < ring.length; i += 2) {
                    // For example, the ring {-46.6, -23.5, -46.5, -23.5} yields
                    // [[-46.6,-23.5],[-46.5,-23.5]]. The step of 2 consumes one pair per
                    // iteration.
                    coordinates.put(new JSONArray()
                        .put(ring[i])
                        .put(ring[i + 1]));
                }
                rings.put(coordinates);
            }
            polygons.put(rings);
        }
        return new JSONObject()
            .put("type", "Feature")
            .put("properties", properties)
            .put("geometry", new JSONObject()
                .put("type", "MultiPolygon")
                .put("coordinates", polygons));
    }

    /**
     * Writes a GeoJSON Point with longitude first, as GeoJSON requires. Latitude -23.5 and
     * longitude -46.6 give {"type":"Point","coordinates":[-46.6,-23.5]}. A null source, as before
     * the map has created its sources, makes the call a no-op.
     */
    public static void setPointCoordinates(
        GeoJsonSource source, double lat, double lng) {
        if (source != null) {
            source.a(
                "{\"type\":\"Point\",\"coordinates\":["
                    + lng + "," + lat + "]}");
        }
    }

    /**
     * Stops the demo service, clears the flag, hides the panel and cancels the tick, in that
     * order. With the flag cleared, a tick or start request already in flight finds simulating
     * false and returns. The trail is replaced by an empty FeatureCollection, and the current area
     * is reselected without moving the camera so its highlight returns.
     */
    public final void stopSimulation() {
        CommunityDemoService.stop(this);
        simulating = false;
        simulationPanel.setVisibility(View.GONE);
        mainHandler.removeCallbacks(simulationTick);
        if (trailSource != null) {
            trailSource.a(
                "{\"type\":\"FeatureCollection\",\"features\":[]}");
        }
        if (!selectedAreaId.isEmpty()) {
            selectArea(selectedAreaId, false);
        }
        scheduleMapUpdate();
    }

    /**
     * Needs both notification permission and overlay permission. When real monitoring is running,
     * the user must confirm in a dialog before the simulation takes over. startDemoService only
     * acts while simulating is already true.
     */
    public final void toggleSimulation() {
        if (!CommunityHelper.hasNotificationPermission(this)
            || !Settings.canDrawOverlays(this)) {
            showToast(
                "Ative as permissões de notificação e sobreposição no Copiloto de Áreas para simular.");
            return;
        }
        if (CommunityMonitorService.isMonitoringFor(this)) {
            new FontDialogBuilder(this, theme.light ? R.style.Theme_Copilot_Dialog_Light : R.style.Theme_Copilot_Dialog_Dark)
                .setTitle("Pausar acompanhamento real?")
                .setMessage("A simulação não usa GPS. Ao terminar, reative o acompanhamento no Início.")
                .setNegativeButton("Cancelar", null)
                .setPositiveButton("Simular", new DialogClickListener(2, this))
                .show();
            return;
        }
        startDemoService("community_demo_restart");
    }

    /**
     * A SecurityException from removeUpdates, raised when the location permission has been
     * revoked, is swallowed. The listener reference is cleared whether or not removal succeeded.
     */
    public final void stopLocationUpdates() {
        if (locationListener != null) {
            try {
                ((LocationManager) getSystemService(
                    Context.LOCATION_SERVICE)).removeUpdates(
                    locationListener);
            } catch (SecurityException ignored) {
            }
        }
        locationListener = null;
    }

    /**
     * Returns quietly when the map is not ready, no account is active, or the camera has no
     * target. Otherwise it finds the cell under the camera target and asks CommunityReports to
     * refresh that cell's surroundings. The interactive flag controls the progress message here
     * and is also handed to AreaLoadCallback.
     */
    public final void refreshAreas(boolean interactive) {
        if (map == null || AccountContext
            .getActiveAccountId(this).isEmpty()) {
            return;
        }
        LatLng center = map.d.c().target;
        if (center == null) {
            return;
        }
        if (interactive) {
            showMessage("Atualizando relatos desta região…");
        }
        String centerCell = CopilotGeo.getH3Instance()
            .cellAt(
                center.a(),
                center.b(),
                6);
        CommunityReports.refreshRegions(
            this, CopilotGeo.getH3Instance().cellsAround(centerCell), interactive,
            new AreaLoadCallback(this, interactive));
    }

    /**
     * Every label uses the Inter font loaded from resources and theme.dividerColor as its text
     * color. The size is in scaled pixels and bold selects Typeface.BOLD.
     */
    public final TextView createTextView(
        String text, int sp, boolean bold) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(theme.dividerColor);
        view.setTypeface(Typeface.create(
            getResources().getFont(R.font.inter),
            bold ? Typeface.BOLD : Typeface.NORMAL));
        return view;
    }

    /**
     * Skips the toast once the screen is finishing, destroyed or no longer belongs to the active
     * account.
     */
    public final void showToast(String text) {
        if (isAlive()) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns early until onCreate has built summaryView. The community line shows the stored
     * eligibleCount only when an account is active and reports were checked recently; otherwise
     * the count is 0. For example, eligibleCount 4 gives "4 coletivas · consulta 15 min", and 0
     * falls back to "Comunidade ativada" or "Comunidade desativada" depending on the account.
     */
    public final void updateSummary() {
        if (summaryView == null) {
            return;
        }
        summaryView.setText(selectedCodes.size() + " áreas pessoais");
        int recent = !AccountContext.getActiveAccountId(this).isEmpty()
            && CommunityReports.isRecentlyChecked(this)
            ? getSharedPreferences(
                AccountContext.scopedKey("area_community_v1",
                    AccountContext.getActiveAccountHash(this)),
                MODE_PRIVATE).getInt("eligibleCount", 0)
            : 0;
        communityStatusView.setText(
            recent > 0
                ? recent + " coletivas · consulta 15 min"
                : "Comunidade "
                    + (!AccountContext.getActiveAccountId(this).isEmpty()
                    ? "ativada" : "desativada"));
        if (saveButton != null) {
            saveButton.setEnabled(false);
        }
    }

    /**
     * Full width (-1 is MATCH_PARENT), 46dp tall and left-aligned, with a 6dp gap below each item.
     */
    public final void addMenuButton(
        LinearLayout layout, String text, Runnable action) {
        TextView item = createButton(text, action);
        item.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams params =
            new LinearLayout.LayoutParams(-1, dp(46));
        params.bottomMargin = dp(6);
        layout.addView(item, params);
    }

    /**
     * Combines the account check with the lifecycle checks. UI updates posted from callbacks use
     * it to avoid touching a screen that is closing or that now belongs to another account.
     */
    public final boolean isAlive() {
        return isSessionValid()
            && !isDestroyed()
            && !isFinishing();
    }

    /**
     * Waits for real monitoring to stop before starting the demo. Each pending check is posted 200
     * ms later with its attempt number, and once attempt reaches 10 the user is asked to tap
     * Iniciar instead. As soon as monitoring is off, the demo starts directly.
     */
    public final void scheduleSimulationStart(int attempt) {
        if (!isAlive() || !simulating) {
            return;
        }
        if (!CommunityMonitorService.isMonitoringFor(this)) {
            startDemoService("community_demo_restart");
            return;
        }
        if (attempt >= 10) {
            showToast("Aguarde o acompanhamento encerrar e toque em Iniciar.");
            return;
        }
        mainHandler.postDelayed(
            new AreasMapTask2(this, attempt, 2), 200L);
    }

    /**
     * The radius is given in dp and converted with dp(). Every background gets a 1dp stroke in
     * theme.hintColor.
     */
    public final GradientDrawable createRoundedBackground(
        int color, int radiusDp) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(dp(radiusDp));
        background.setStroke(dp(1), theme.hintColor);
        return background;
    }

    /**
     * Clears the platform button's minimum sizes, elevation and press animator so the layout
     * params passed by callers fully decide its size and look. Clicks go through
     * RunnableClickListener to the given action.
     */
    public final Button createButton(
        String text, Runnable action) {
        Button button = new Button(this);
        button.setAllCaps(false);
        button.setText(text);
        button.setTextSize(13);
        button.setTypeface(Typeface.create(getResources().getFont(R.font.inter), Typeface.BOLD));
        button.setTextColor(theme.dividerColor);
        button.setStateListAnimator(null);
        button.setElevation(0f);
        button.setMinHeight(0);
        button.setMinimumHeight(0);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setPadding(dp(10), 0, dp(10), 0);
        button.setBackground(createRoundedBackground(
            theme.cardColor, 12));
        button.setOnClickListener(new RunnableClickListener(action, 0));
        return button;
    }

    public final LinearLayout createVerticalLayout() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    /**
     * Returns unless the screen is alive and simulating is set. A RuntimeException from
     * startForegroundService, such as a refused foreground start, becomes a toast instead of a
     * crash.
     */
    public final void startDemoService(String action) {
        if (!isAlive() || !simulating) {
            return;
        }
        try {
            startForegroundService(new Intent(this,
                CommunityDemoService.class)
                .setAction(action));
        } catch (RuntimeException ignored) {
            showToast("Não foi possível iniciar a simulação. Confira as permissões.");
        }
    }

    /**
     * Clears activeDialog before dismissing, so a call made while the dismissal runs finds no
     * dialog and returns.
     */
    public final void dismissDialog() {
        Dialog dialog = activeDialog;
        if (dialog == null) {
            return;
        }
        activeDialog = null;
        dialog.dismiss();
    }

    /**
     * Converts dp to pixels with rounding. At density 2.75, dp(46) is 126.5, which rounds to 127.
     */
    public final int dp(float value) {
        return Math.round(value
            * getResources().getDisplayMetrics().density);
    }

    /**
     * Opens the attention-level sheet for the selected area. The area id is copied to a final
     * local, so the save action targets the area that was selected when the sheet opened even if
     * the selection changes later.
     */
    public final void showAreaLevelDialog() {
        if (!isSessionValid()) {
            return;
        }
        if (selectedAreaId.isEmpty()) {
            return;
        }
        final String areaId = selectedAreaId;
        JSONObject state = areaStates.optJSONObject(areaId);
        boolean local = getSharedPreferences(
            AccountContext.getScopedPrefsName(this,
                "community_mapping_v1"),
            MODE_PRIVATE)
            .getStringSet("normalAreas",
                Collections.emptySet())
            .contains(areaId);
        // The starting level is 1 when the area is in the account's local normalAreas set, and 2
        // when no state exists. A stored level of 3 stays 3 and any other stored level shows as 2;
        // for example, level 1 from state without a local entry starts at 2. The one-element array
        // lets listeners change the value in place.
        final int[] candidate = {local ? 1 : state == null
            ? 2
            : state.optInt("level", 2) == 3 ? 3 : 2};
        LinearLayout content = createVerticalLayout();
        OfferRecord area = (OfferRecord) areasById.get(areaId);
        TextView title = createTextView(
            area == null ? "Área de atenção" : area.label, 14, true);
        title.setPadding(0, 0, 0, dp(6));
        content.addView(title);
        // Without state the hint reads "Nova avaliação". With state, zero contributors means the
        // base level, and a pending flag marks the driver's own unconsolidated rating.
        TextView hint = createTextView(
            state == null
                ? "Nova avaliação"
                : state.optInt("contributors") == 0
                    ? "Médio · base inicial"
                    : state.optBoolean("pending")
                        ? "Sua avaliação · aguardando consolidação"
                        : "Avaliação mais recente de motorista",
            12,
            false);
        hint.setTextColor(theme.iconColor);
        hint.setPadding(0, 0, 0, dp(16));
        content.addView(hint);
        TextView feedback = createTextView(
            "", 12, false);
        feedback.setTextColor(theme.iconColor);
        feedback.setPadding(0, dp(12), 0, 0);
        LinearLayout row = createRowLayout();
        Button[] choices = new Button[3];
        // Shared by all three buttons, so every click repaints the whole row from the shared
        // candidate value.
        BackgroundTask refresh =
            new BackgroundTask(this, choices, candidate, feedback, 3);
        for (int i = 0; i < choices.length; i++) {
            // Button index i maps to level i + 1, so the row reads Normal, Médio, Alto for levels
            // 1, 2, 3. Equal weights split the width, with 8dp gaps after the first button.
            int current = i + 1;
            String text = current == 1 ? "Normal" : current == 3 ? "Alto" : "Médio";
            choices[i] = createButton(
                text,
                new ChoiceClickListener(this, candidate, current, refresh, 2));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, dp(46), 1);
            if (i > 0) {
                params.leftMargin = dp(8);
            }
            row.addView(choices[i], params);
        }
        // Runs once after every button exists so the starting level appears before the sheet is
        // shown.
        refresh.run();
        content.addView(row);
        content.addView(feedback);
        // The Save action receives the same candidate array and feedback view, so it sees the
        // final choice and can report into the sheet.
        showSheet(
            "Nível de atenção",
            content,
            "Salvar",
            new BackgroundTask(this, candidate, areaId, feedback, 4));
    }

    /**
     * Fits the allowed zoom range to the size of the grid cell under the camera. It bails out
     * before the map or its view is laid out, and while a previous adjustment is still running.
     */
    public final void fitGridToView() {
        if (map == null
            || mapView == null
            || adjustingGrid
            || mapView.getWidth() < 1
            || mapView.getHeight() < 1) {
            return;
        }
        try {
            LatLng center = map.d.c().target;
            if (center == null) {
                return;
            }
            JSONArray bounds = CopilotGeo.buildCellBoundary(
                CopilotGeo.toCellId(
                    center.a(),
                    center.b()))
                .getJSONArray(3);
            // The width is the difference between entries 2 and 0 of the cell's bounds. 512 ×
            // density × width ÷ 360 gives the cell's width in pixels at zoom 0; a width of 0.1 at
            // density 2 gives about 0.284 px, which zoomRange compares with the view size.
            double widthDegrees = bounds.getDouble(2)
                - bounds.getDouble(0);
            double density = getResources().getDisplayMetrics().density;
            double[] cellZoom =
                CopilotGeo.zoomRange(
                    512d * density * widthDegrees / 360d,
                    density,
                    mapView.getWidth(),
                    mapView.getHeight());
            // Skipping near-identical ranges avoids resetting the camera on every layout pass.
            if (Math.abs(cellZoom[0] - minZoom) < 0.025d
                && Math.abs(cellZoom[1] - maxZoom) < 0.025d) {
                return;
            }
            adjustingGrid = true;
            minZoom = cellZoom[0];
            // Forces a span of at least 0.1. A computed range of 12.00 to 12.05 becomes 12.00 to
            // 12.10.
            maxZoom = Math.max(minZoom + 0.1d, cellZoom[1]);
            // Reset to wide limits first so the new range is always accepted.
            map.d.k(3d);
            map.d.j(20d);
            map.d.k(minZoom);
            map.d.j(maxZoom);
            double zoom = map.d.c().zoom;
            // Clamps the current zoom into the new range. With a range of 11 to 13 and a zoom of
            // 15 the result is 13, and the camera moves only because that differs by more than
            // 0.02.
            double focusedZoom = Math.max(
                minZoom,
                Math.min(maxZoom, zoom));
            if (Math.abs(focusedZoom - zoom) > 0.02d) {
                CameraTransform update = CameraUpdateFactory.newLatLngZoom(
                    center, focusedZoom);
                map.c();
                map.d.i(map, update);
            }
        } catch (Exception | LinkageError ignored) {
            // Runtime errors and LinkageError from native map code are both reported as a message
            // rather than crashing the screen.
            showMessage("Não foi possível ajustar a grade.");
        } finally {
            adjustingGrid = false;
        }
    }

    /**
     * Does nothing for ids already cached. When the boundary cannot be built, nothing is stored
     * and a message is shown, so a later selectArea for that id does nothing.
     */
    public final void cacheArea(String id) {
        if (areasById.containsKey(id)) {
            return;
        }
        try {
            areasById.put(id, new OfferRecord(CopilotGeo.buildCellBoundary(id)));
        } catch (Exception ignored) {
            showMessage("Não foi possível abrir esta marcação.");
        }
    }

    /**
     * Each call cancels the pending hide and schedules a new one, so the latest message always
     * stays visible for the full 6 seconds.
     */
    public final void showMessage(String text) {
        if (!isAlive() || messageView == null) {
            return;
        }
        messageView.setText(text);
        messageView.setVisibility(View.VISIBLE);
        mainHandler.removeCallbacks(hideMessageRunnable);
        mainHandler.postDelayed(hideMessageRunnable, 6_000L);
    }

    /**
     * Selects a cached area, hides the details panel, and with move set frames the area on the
     * map. A focus box is ordered minLng, minLat, maxLng, maxLat, which is why the corners below
     * are built as LatLng(focus[1], focus[0]) and LatLng(focus[3], focus[2]).
     */
    public final void selectArea(String id, boolean move) {
        OfferRecord area =
            (OfferRecord) areasById.get(id);
        if (area == null) {
            return;
        }
        selectedAreaId = id;
        detailsPanel.setVisibility(View.GONE);
        if (move && map != null) {
            double[] focus = area.values;
            // When opened from the indicator, frame the territory that contains
            // the area's center.
            if (getIntent().getBooleanExtra("fromIndicator", false)
                && areaSnapshot != null) {
                double[] territoryFocus = null;
                // Both feature lists are searched for a record whose name equals the id, and the
                // first match wins. When none matches, territoryFocus stays null and the area's
                // own box is used.
                List candidates = new ArrayList(
                    areaSnapshot.features);
                candidates.addAll(areaSnapshot.extraFeatures);
                OfferRecord selectedTerritory = null;
                for (Object feature : candidates) {
                    OfferRecord territory = (OfferRecord) feature;
                    if (territory.name.equals(id)) {
                        selectedTerritory = territory;
                        break;
                    }
                }
                if (selectedTerritory != null) {
                    TerritoryMatch matcher = areaSnapshot.cachedMatch;
                    double[] exact = selectedTerritory.values;
                    // Without a cached matcher the territory record's own box is framed. Otherwise
                    // the midpoint of its two corners is tested against each layer feature in
                    // turn, and the first feature that contains it supplies the bounds.
                    if (matcher == null) {
                        territoryFocus = exact;
                    } else {
                        GeoPoint center = new GeoPoint(
                            (exact[0] + exact[2]) / 2d,
                            (exact[1] + exact[3]) / 2d);
                        ArcShape spherical = TerritoryMatch.locator.toArc(center);
                        for (int index = 0; index < matcher.layer.size();
                            index++) {
                            GeoFeature territory = matcher.layer.get(index);
                            if (territory.contains(spherical)) {
                                BoundsBox territoryBounds = territory.bounds();
                                territoryFocus = new double[] {territoryBounds.minLng,
                                    territoryBounds.minLat,
                                    territoryBounds.maxLng,
                                    territoryBounds.maxLat};
                                break;
                            }
                        }
                    }
                }
                if (territoryFocus != null) {
                    focus = territoryFocus;
                }
            }
            PointCollection points = new PointCollection();
            points.addPoint(new LatLng(focus[1], focus[0]));
            points.addPoint(new LatLng(focus[3], focus[2]));
            LatLngBounds bounds = points.toBounds();
            // The same 24dp padding on all four sides keeps the framed box off the screen edges.
            int padding = dp(24);
            map.a(new CameraBoundsUpdate(bounds, padding, padding, padding, padding));
        }
        scheduleMapUpdate();
    }

    /**
     * While simulating, the first back press only stops the simulation; a second one closes the
     * screen.
     */
    @Override
    public final void onBackPressed() {
        if (simulating) {
            stopSimulation();
        } else {
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountScope = getIntent().getStringExtra("accountScope");
        if (accountScope == null) {
            accountScope = "";
        }
        // A missing extra has already become "", so an absent or stale scope finishes the screen
        // before any view or map is built.
        if (!isSessionValid()) {
            finish();
            return;
        }
        theme = CaptureUtils.resolveTheme(
            CaptureUtils.loadThemeName(this));
        getWindow().setStatusBarColor(theme.backgroundColor);
        getWindow().setNavigationBarColor(theme.backgroundColor);
        getWindow().getDecorView().setSystemUiVisibility(
            theme.light ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
        // Map initialization and config loading must both succeed; any exception or LinkageError
        // closes the screen with a long toast. areaLevels must exist in the config, or
        // getJSONObject throws and takes the same path.
        try {
            AreaUtils.initMap(this);
            settingsJson = CommunityHelper.buildConfig(this);
            areaLevels = settingsJson.getJSONObject("areaLevels");
            selectedCodes.addAll(CommunityHelper.getSelectedIds(this));
        } catch (Exception | LinkageError ignored) {
            Toast.makeText(this, "Não foi possível abrir o mapa.",
                Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        IntentFilter accountFilter = new IntentFilter(
            "br.com.obrevex.copilot.teste.ACCOUNT_CONTEXT_CHANGED");
        // The receiver is registered before any views are built, and the flag is set immediately
        // after so onDestroy knows to unregister it.
        ReceiverRegistrar.register(
            this, accountChangeReceiver, accountFilter);
        receiverRegistered = true;
        FrameLayout root = new FrameLayout(this);
        root.setFocusableInTouchMode(true);
        root.setBackgroundColor(theme.backgroundColor);
        root.setOnApplyWindowInsetsListener(new InsetsListener(0));

        mapView = new F_2(this);
        root.addView(mapView, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        // A saved map bundle is handed to the map view only when its "maplibre_savedState" marker
        // is true. onSaveInstanceState sets that marker only when the map was ready.
        Bundle mapState = savedInstanceState == null
            ? null
            : savedInstanceState.getBundle("map");
        if (mapState != null && mapState.getBoolean("maplibre_savedState")) {
            mapView.j0 = mapState;
        }

        LinearLayout topBar = createRowLayout();
        topBar.setPadding(dp(12), dp(8), dp(12), 0);
        // The top bar holds back, alert settings and map options. The 1f weight lets the settings
        // button take whatever width remains between the two 44dp icons.
        ImageButton back = createIconButton(
            R.drawable.action_arrow_back,
            new AreasMapTask(this, 5),
            "Voltar para a tela anterior");
        topBar.addView(back, new LinearLayout.LayoutParams(
            dp(44), dp(44)));
        Button levels = createButton(
            "Configurações do alerta ▾",
            new AreasMapTask(this, 12));
        levels.setTextSize(13);
        LinearLayout.LayoutParams levelsParams =
            new LinearLayout.LayoutParams(
                0,
                dp(44),
                1f);
        levelsParams.leftMargin = dp(8);
        levelsParams.rightMargin = dp(8);
        topBar.addView(levels, levelsParams);
        ImageButton settings = createIconButton(
            R.drawable.action_settings,
            new AreasMapTask(this, 16),
            "Opções do mapa");
        topBar.addView(settings, new LinearLayout.LayoutParams(
            dp(44), dp(44)));
        root.addView(topBar, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.TOP));

        messageView = createTextView(
            "Carregando áreas…", 12, false);
        messageView.setPadding(dp(12), dp(8), dp(12), dp(8));
        messageView.setBackground(createRoundedBackground(
            theme.cardColor, 12));
        FrameLayout.LayoutParams messageParams =
            new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The 66dp top margin clears the top bar, which is 8dp of padding plus 44dp buttons.
        messageParams.topMargin = dp(66);
        messageParams.leftMargin = dp(16);
        messageParams.rightMargin = dp(16);
        root.addView(messageView, messageParams);

        searchInput = new EditText(this);
        searchInput.setSingleLine();
        searchInput.setHint("Comunidade ou município");
        searchInput.setTextSize(14);
        searchInput.setTypeface(Typeface.create(
            getResources().getFont(R.font.inter), Typeface.NORMAL));
        searchInput.setTextColor(theme.dividerColor);
        searchInput.setHintTextColor(theme.iconColor);
        searchInput.setPadding(dp(12), 0, dp(12), 0);
        searchInput.setBackground(createRoundedBackground(
            theme.cardColor, 12));
        searchResults = createVerticalLayout();
        ScrollView scroll = new ScrollView(this);
        scroll.addView(searchResults);
        // The scroll container is stored as the tag of the results list, so code that holds only
        // the list can still reach the view that scrolls it.
        searchResults.setTag(scroll);
        // Typing and the keyboard action are both forwarded to helper classes, and
        // filterSearchResults is the method that rebuilds the result list.
        searchInput.addTextChangedListener(new AreasMapTextWatcher(this));
        searchInput.setOnEditorActionListener(new AreasMapEditorActionListener(this));
        createButton("Marcações", new ActionRunnable(0));

        LinearLayout bottom = createVerticalLayout();
        bottom.setPadding(dp(12), 0, dp(12), dp(12));
        LinearLayout locationRow = createRowLayout();
        locationRow.setGravity(Gravity.END);
        ImageButton reset = createIconButton(
            R.drawable.action_my_location,
            new AreasMapTask(this, 20),
            "Minha localização");
        locationRow.addView(reset, new LinearLayout.LayoutParams(
            dp(44), dp(44)));
        bottom.addView(locationRow);

        detailsPanel = createVerticalLayout();
        detailsPanel.setVisibility(View.GONE);
        createTextView("", 15, true);
        createTextView("", 12, false);
        createButton("Avaliar",
            new AreasMapTask(this, 21));
        summaryView = createTextView(
            "", 12, true);
        communityStatusView = createTextView(
            "", 11, false);
        saveButton = createButton(
            "Salvar", new AreasMapTask(this, 22));

        simulationPanel = createVerticalLayout();
        simulationPanel.setPadding(dp(12), dp(10), dp(12), dp(10));
        simulationPanel.setBackground(createRoundedBackground(
            theme.cardColor, 18));
        simulationPanel.setVisibility(View.GONE);
        LinearLayout simulationRow = createRowLayout();
        statusIndicatorView = new ArrowView(this);
        simulationRow.addView(statusIndicatorView,
            new LinearLayout.LayoutParams(dp(42), dp(42)));
        statusLabel = createTextView(
            "SIMULAÇÃO · pronta para iniciar", 13, true);
        statusLabel.setPadding(dp(10), 0, 0, 0);
        simulationRow.addView(statusLabel,
            new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1f));
        simulationPanel.addView(simulationRow);
        progressBar = new ProgressBar(this,
            null, android.R.attr.progressBarStyleHorizontal);
        // A maximum of 1000 lets progress move in steps of 0.1 % rather than whole percents.
        progressBar.setMax(1000);
        progressBar.setProgressTintList(ColorStateList.valueOf(theme.accentColor));
        LinearLayout.LayoutParams progressParams =
            new LinearLayout.LayoutParams(-1, dp(14));
        progressParams.topMargin = dp(6);
        simulationPanel.addView(progressBar, progressParams);
        LinearLayout simulationButtons = createRowLayout();
        startButton = createButton("Iniciar",
            new AreasMapTask(this, 6));
        pauseButton = createButton("Pausar",
            new AreasMapTask(this, 7));
        Button restart = createButton("Reiniciar",
            new AreasMapTask(this, 8));
        Button close = createButton("Fechar",
            new AreasMapTask(this, 9));
        // The four simulation buttons share the row equally through weight 1, with a 3dp left
        // margin on each.
        Button[] simButtons = {startButton, pauseButton, restart, close};
        for (Button button : simButtons) {
            button.setTextSize(12);
            button.setPadding(dp(3), 0, dp(3), 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, dp(40), 1);
            params.leftMargin = dp(3);
            simulationButtons.addView(button, params);
        }
        simulationPanel.addView(simulationButtons);
        LinearLayout.LayoutParams simulationParams =
            new LinearLayout.LayoutParams(
                -1, ViewGroup.LayoutParams.WRAP_CONTENT);
        simulationParams.topMargin = dp(8);
        bottom.addView(simulationPanel, simulationParams);
        TextView attribution = createTextView(
            "", 9, false);
        attribution.setText(Html.fromHtml(
            "© <a href=\"https://www.openstreetmap.org/copyright\">OpenStreetMap</a> · © <a href=\"https://openmaptiles.org/\">OpenMapTiles</a>",
            Html.FROM_HTML_MODE_LEGACY));
        attribution.setLinkTextColor(theme.iconColor);
        // LinkMovementMethod makes the links in the attribution text respond to taps.
        attribution.setMovementMethod(LinkMovementMethod.getInstance());
        attribution.setPadding(dp(5), dp(3), dp(5), dp(3));
        attribution.setBackgroundColor(theme.cardColor);
        attribution.setGravity(Gravity.END);
        LinearLayout.LayoutParams attributionParams =
            new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        attributionParams.gravity = Gravity.END;
        attributionParams.topMargin = dp(8);
        bottom.addView(attribution, attributionParams);
        root.addView(bottom, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM));

        // The content is set and focus requested before loading starts, so messages and results
        // have views to write into.
        setContentView(root);
        root.requestApplyInsets();
        root.requestFocus();
        loadAreas();
        MapLoadCallback callback = new MapLoadCallback(this);
        // If mapView.T is already non-null, the callback runs immediately with it; otherwise the
        // callback is added to mapView.Q.a.
        u_2 readyMap = mapView.T;
        if (readyMap == null) {
            mapView.Q.a.add(callback);
        } else {
            callback.a(readyMap);
        }
    }

    /**
     * Teardown order matters. The simulation controller is stopped and its listeners detached so
     * it cannot call back into this activity, and posted callbacks are cleared and the executor
     * shut down before the map view is released. The receiver is removed only when it was
     * registered.
     */
    @Override
    public final void onDestroy() {
        foregroundActive = false;
        destroyGeneration++;
        stopLocationUpdates();
        dismissDialog();
        if (simulationController != null) {
            simulationController.stopPlayback();
            simulationController.disabled = true;
            simulationController.listener = null;
            simulationController.stopCallback = null;
        }
        if (simulating) {
            CommunityDemoService.stop(this);
        }
        mainHandler.removeCallbacksAndMessages(null);
        backgroundExecutor.shutdownNow();
        if (mapView != null) {
            mapView.d();
        }
        if (receiverRegistered) {
            unregisterReceiver(accountChangeReceiver);
        }
        super.onDestroy();
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.e();
        }
    }

    /**
     * Returns early when the session no longer matches. setIntent makes the new extras visible to
     * selectArea's getIntent check. focusId is honoured only for cached areas, and the consumed
     * extras are removed so the same request is not acted on twice.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!isSessionValid()) {
            return;
        }
        setIntent(intent);
        String focusId = intent.getStringExtra("focusId");
        if (focusId != null && areasById.containsKey(focusId)) {
            selectArea(focusId, true);
            intent.removeExtra("focusId");
            intent.removeExtra("fromIndicator");
        } else if (map != null && intent.getBooleanExtra(
            "fromIndicator", false)) {
            intent.removeExtra("fromIndicator");
            requestLocation();
        }
    }

    /**
     * Location updates, playback and the periodic ticks stop while the screen is paused; onResume
     * posts the refresh and simulation ticks again.
     */
    @Override
    public final void onPause() {
        stopLocationUpdates();
        if (simulationController != null) {
            simulationController.stopPlayback();
        }
        mainHandler.removeCallbacks(simulationTick);
        mainHandler.removeCallbacks(stopRunnable);
        mainHandler.removeCallbacks(refreshTick);
        if (mapView != null) {
            MapRenderer renderer = mapView.a0;
            if (renderer != null) {
                renderer.onPause();
            }
        }
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(
        int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(
            requestCode, permissions, grantResults);
        // 901 is the request code requestLocation uses, so only that permission result is handled
        // here.
        if (requestCode != 901
            || !isAlive()) {
            return;
        }
        if (CommunityHelper.hasLocationPermission(this)) {
            requestLocation();
            return;
        }
        showMessage(
            "Localização não autorizada. Navegue pelo mapa manualmente.");
    }

    /**
     * The session is checked again because the active account may have changed while the screen
     * was in the background. The refresh tick is restarted 60 s out, and areas are reloaded only
     * when the revision changed and a snapshot already exists.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (!isSessionValid()) {
            finish();
            return;
        }
        if (mapView != null) {
            MapRenderer renderer = mapView.a0;
            if (renderer != null) {
                renderer.onResume();
            }
        }
        mainHandler.removeCallbacks(refreshTick);
        mainHandler.postDelayed(
            refreshTick,
            60_000L);
        if (CommunityReports.getRevision(this) != lastSettingsStamp
            && areaSnapshot != null) {
            loadAreas();
        }
        CommunityReports.refreshRegions(
            this,
            null,
            false,
            new DispatchAdapter(14, this));
        if (simulating) {
            mainHandler.removeCallbacks(simulationTick);
            // The simulation tick is posted immediately rather than delayed, so the simulation
            // picks up as soon as the screen returns.
            mainHandler.post(simulationTick);
        }
    }

    /**
     * Stores the selection, the levels as a JSON string and the hex flag. It also builds the map's
     * own state bundle by hand under "maplibre_" keys, which onCreate hands back to the map view.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(
            "selection",
            new ArrayList<>(selectedCodes));
        outState.putString(
            "levels",
            areaLevels.toString());
        outState.putBoolean(
            "dirty",
            false);
        outState.putBoolean(
            "hexMode",
            hexMode);
        // Mirrors the state the map view would save itself.
        Bundle mapState = new Bundle();
        // The bundle stays empty when the map is not ready, so the marker onCreate checks is
        // absent and nothing is restored.
        if (mapView != null && mapView.T != null) {
            mapState.putBoolean("maplibre_savedState", true);
            u_2 savedMap = mapView.T;
            mapState.putParcelable("maplibre_cameraPosition", savedMap.d.c());
            mapState.putBoolean("maplibre_debugActive", savedMap.m);
            M_2 ui = savedMap.b;
            mapState.putBoolean("maplibre_horizontalScrollEnabled", ui.o);
            mapState.putBoolean("maplibre_zoomEnabled", ui.m);
            mapState.putBoolean("maplibre_scrollEnabled", ui.n);
            mapState.putBoolean("maplibre_rotateEnabled", ui.k);
            mapState.putBoolean("maplibre_tiltEnabled", ui.l);
            mapState.putBoolean("maplibre_doubleTapEnabled", ui.p);
            mapState.putBoolean("maplibre_scaleAnimationEnabled", ui.r);
            mapState.putBoolean("maplibre_rotateAnimationEnabled", ui.s);
            mapState.putBoolean("maplibre_flingAnimationEnabled", ui.t);
            mapState.putBoolean("maplibre_increaseRotateThreshold", ui.u);
            mapState.putBoolean("maplibre_disableRotateWhenScaling", ui.v);
            mapState.putBoolean("maplibre_increaseScaleThreshold", ui.w);
            mapState.putBoolean("maplibre_quickZoom", ui.q);
            mapState.putFloat("maplibre_zoomRate", ui.x);
            CompassView compass = ui.d;
            mapState.putBoolean("maplibre_compassEnabled",
                compass != null && compass.isEnabled());
            mapState.putInt("maplibre_compassGravity",
                compass != null
                    ? ((FrameLayout.LayoutParams) compass.getLayoutParams()).gravity
                    : -1);
            // In all three margin arrays, indexes 0 to 3 hold left, top, right and bottom.
            int[] compassMargins = ui.e;
            mapState.putInt("maplibre_compassMarginLeft", compassMargins[0]);
            mapState.putInt("maplibre_compassMarginTop", compassMargins[1]);
            mapState.putInt("maplibre_compassMarginBottom", compassMargins[3]);
            mapState.putInt("maplibre_compassMarginRight", compassMargins[2]);
            mapState.putBoolean("maplibre_compassFade",
                compass != null && compass.fadeEnabled);
            byte[] compassBytes = null;
            Drawable compassImage = compass != null
                ? compass.getCompassImage()
                : null;
            // The compass image is stored as a lossless PNG. A bitmap taken from a BitmapDrawable
            // is left alone; any other converted bitmap is recycled after compression to free its
            // memory.
            if (compassImage != null) {
                Bitmap bitmap = BitmapUtils.toBitmap(compassImage);
                if (bitmap != null) {
                    try {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        compassBytes = stream.toByteArray();
                    } finally {
                        if (!(compassImage instanceof BitmapDrawable)) {
                            bitmap.recycle();
                        }
                    }
                }
            }
            mapState.putByteArray("maplibre_compassImage", compassBytes);
            View logo = ui.h;
            mapState.putInt("maplibre_logoGravity",
                logo != null
                    ? ((FrameLayout.LayoutParams) logo.getLayoutParams()).gravity
                    : -1);
            int[] logoMargins = ui.i;
            mapState.putInt("maplibre_logoMarginLeft", logoMargins[0]);
            mapState.putInt("maplibre_logoMarginTop", logoMargins[1]);
            mapState.putInt("maplibre_logoMarginRight", logoMargins[2]);
            mapState.putInt("maplibre_logoMarginBottom", logoMargins[3]);
            View logoView = ui.h;
            mapState.putBoolean("maplibre_logoEnabled",
                logoView != null && logoView.getVisibility() == View.VISIBLE);
            View attribution = ui.f;
            mapState.putInt("maplibre_attrGravity",
                attribution != null
                    ? ((FrameLayout.LayoutParams) attribution.getLayoutParams()).gravity
                    : -1);
            int[] attributionMargins = ui.g;
            mapState.putInt("maplibre_attrMarginLeft", attributionMargins[0]);
            mapState.putInt("maplibre_attrMarginTop", attributionMargins[1]);
            mapState.putInt("maplibre_attrMarginRight", attributionMargins[2]);
            mapState.putInt("maplibre_atrrMarginBottom", attributionMargins[3]);
            View attributionView = ui.f;
            mapState.putBoolean("maplibre_atrrEnabled",
                attributionView != null
                    && attributionView.getVisibility() == View.VISIBLE);
            mapState.putBoolean("maplibre_deselectMarkerOnTap", ui.y);
            mapState.putParcelable("maplibre_userFocalPoint", ui.z);
        }
        outState.putBundle(
            "map",
            mapState);
    }

    /**
     * Marks the screen as in the foreground, then starts the map view's network and file-source
     * work and its renderer.
     */
    @Override
    public final void onStart() {
        super.onStart();
        foregroundActive = true;
        if (mapView != null) {
            // mapView.k0 makes this block run once per start and stop pair. The connectivity
            // receiver is registered only when connectivity.c is 0 before the increment, and
            // onStop unregisters it when the decrement brings the value back to 0.
            if (!mapView.k0) {
                org.maplibre.android.net.b connectivity =
                    org.maplibre.android.net.b.a(mapView.getContext());
                if (connectivity.c == 0) {
                    IntentFilter filter = new IntentFilter(
                        "android.net.conn.CONNECTIVITY_CHANGE");
                    connectivity.b.registerReceiver(connectivity, filter);
                }
                connectivity.c++;
                FileSource.b(mapView.getContext()).activate();
                mapView.k0 = true;
            }
            MapRenderer renderer = mapView.a0;
            if (renderer != null) {
                renderer.onStart();
            }
        }
    }

    /**
     * Closes any open attribution dialog on the map and stops the renderer. It then undoes
     * onStart's network and file-source setup under the same k0 flag, so a stop without a matching
     * start changes nothing.
     */
    @Override
    public final void onStop() {
        foregroundActive = false;
        if (mapView != null) {
            org.maplibre.android.maps.x_2 attributionHolder = mapView.V;
            if (attributionHolder != null) {
                org.maplibre.android.maps.c_2 attributionClick =
                    (org.maplibre.android.maps.c_2) attributionHolder.Q;
                Dialog dialog = attributionClick.S;
                if (dialog != null && dialog.isShowing()) {
                    attributionClick.S.dismiss();
                }
            }
            if (mapView.T != null) {
                mapView.h0.a();
            }
            MapRenderer renderer = mapView.a0;
            if (renderer != null) {
                renderer.onStop();
            }
            if (mapView.k0) {
                org.maplibre.android.net.b connectivity =
                    org.maplibre.android.net.b.a(mapView.getContext());
                if (--connectivity.c == 0) {
                    connectivity.b.unregisterReceiver(org.maplibre.android.net.b.e);
                }
                FileSource.b(mapView.getContext()).deactivate();
                mapView.k0 = false;
            }
        }
        super.onStop();
    }

    /**
     * Each icon button gets 12dp padding on every side, so inside the 44dp slots used here the
     * icon has 20dp. The content description is what screen readers announce.
     */
    public final ImageButton createIconButton(
        int icon, Runnable action, String description) {
        ImageButton button = new ImageButton(this);
        button.setImageResource(icon);
        button.setImageTintList(ColorStateList.valueOf(theme.dividerColor));
        button.setContentDescription(description);
        button.setStateListAnimator(null);
        button.setElevation(0f);
        button.setPadding(dp(12), dp(12), dp(12), dp(12));
        button.setBackground(createRoundedBackground(
            theme.cardColor, 14));
        button.setOnClickListener(new RunnableClickListener(action, 1));
        return button;
    }

    public final void requestLocation() {
        if (map == null) {
            return;
        }
        // Without permission it requests fine and coarse location with code 901 and returns;
        // onRequestPermissionsResult calls back here once permission is granted.
        if (!CommunityHelper.hasLocationPermission(this)) {
            requestPermissions(
                new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                }, 901);
            return;
        }
        try {
            LocationManager manager = (LocationManager) getSystemService(
                Context.LOCATION_SERVICE);
            String[] providers = {
                LocationManager.GPS_PROVIDER,
                LocationManager.NETWORK_PROVIDER
            };
            Location latest = null;
            // Prefer a recent, accurate cached fix before asking for updates.
            for (String provider : providers) {
                Location location =
                    manager.getLastKnownLocation(provider);
                if (location == null) {
                    continue;
                }
                // The fix's age is the elapsed realtime minus the fix's own timestamp in
                // milliseconds. A fix is kept only when it is under 20 s old and reports an
                // accuracy of at most 100 m.
                long ageMillis = SystemClock.elapsedRealtime()
                    - location.getElapsedRealtimeNanos() / 1_000_000L;
                if (ageMillis >= 20_000L
                    || !location.hasAccuracy()
                    || location.getAccuracy() > 100f) {
                    continue;
                }
                // The most accurate fix wins. A GPS fix 8 s old at 30 m beats a network fix 2 s
                // old at 60 m.
                if (latest == null
                    || location.getAccuracy() < latest.getAccuracy()) {
                    latest = location;
                }
            }
            if (latest != null) {
                onLocationFound(latest);
                return;
            }
            stopLocationUpdates();
            showMessage("Buscando sua localização…");
            locationListener = new LocationForwarder(this, 0);
            for (String provider : providers) {
                if (manager.isProviderEnabled(provider)) {
                    // Each enabled provider gets updates every second with no minimum distance,
                    // delivered on the main looper.
                    manager.requestLocationUpdates(
                        provider,
                        1_000L,
                        0f,
                        locationListener,
                        Looper.getMainLooper());
                }
            }
            // This delayed task is not kept in a field, so only onDestroy's
            // removeCallbacksAndMessages cancels it.
            mainHandler.postDelayed(
                new AreasMapTask(this, 4),
                15_000L);
        } catch (SecurityException | IllegalArgumentException ignored) {
            showMessage(
                "Não foi possível localizar. Navegue manualmente ou confira a permissão.");
        }
    }

    /**
     * Adds a titled grid of option buttons that act like radio buttons, and returns the
     * PickerIndex the listeners update, so the caller reads the final choice from it.
     */
    public final PickerIndex addSegmentedChoice(
        LinearLayout content,
        String title,
        String[] options,
        int selectedIndex) {
        TextView label = createTextView(title, 13, true);
        label.setPadding(0, dp(16), 0, dp(8));
        content.addView(label);
        // The index is clamped into range: with 5 options, 9 becomes 4 and -2 becomes 0. An empty
        // array also ends at 0 and produces no buttons.
        selectedIndex = Math.max(
            0,
            Math.min(options.length - 1, selectedIndex));
        PickerIndex selection =
            new PickerIndex(0, 0);
        selection.index = selectedIndex;
        // Exactly three options fit on one row; any other count uses two columns, so 5 options
        // make rows of 2, 2 and 1.
        int columns = options.length != 3 ? 2 : 3;
        Button[] buttons = new Button[options.length];
        DispatchTask update =
            new DispatchTask(this, buttons, selection, title, options);
        for (int row = 0; row < options.length; row += columns) {
            LinearLayout line = createRowLayout();
            for (int column = 0; column < columns; column++) {
                int optionIndex = row + column;
                if (optionIndex >= options.length) {
                    break;
                }
                Button button = createButton(
                    options[optionIndex],
                    new ChoiceListener(
                        selection,
                        optionIndex,
                        update,
                        1));
                button.setTextSize(13);
                button.setPadding(
                    dp(6),
                    dp(6),
                    dp(6),
                    dp(6));
                button.setAccessibilityDelegate(new RadioAccessibilityDelegate());
                buttons[optionIndex] = button;
                LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(
                        0,
                        dp(48),
                        1);
                if (column > 0) {
                    params.leftMargin = dp(8);
                }
                line.addView(button, params);
            }
            LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                    -1, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (row > 0) {
                params.topMargin = dp(8);
            }
            content.addView(line, params);
        }
        // Runs once after every button exists so the initial selection is painted.
        update.run();
        return selection;
    }

    /**
     * The intent's scope must equal the hash of the currently active account id. When the user
     * switches accounts, this screen stops matching.
     */
    public final boolean isSessionValid() {
        return !accountScope.isEmpty()
            && accountScope.equals(AccountContext.hashAccountId(
            AccountContext.getActiveAccountId(this)));
    }

    public final void loadAreas() {
        if (loadingBase) {
            return;
        }
        loadingBase = true;
        // The background task receives a copy, so the UI thread can keep changing selectedCodes
        // while the load reads its own snapshot.
        TreeSet codes = new TreeSet<>((Collection) selectedCodes);
        backgroundExecutor.execute(new TaskRunnable(this, 22, codes));
    }

    public final void filterSearchResults() {
        if (!isAlive()) {
            return;
        }
        // Decomposing to NFD and removing combining marks makes the match ignore accents and case,
        // so "São Paulo" becomes "sao paulo". The area text is normalized the same way below.
        String query = Normalizer.normalize(
                searchInput.getText().toString(),
                Normalizer.Form.NFD)
            .replaceAll("\\p{M}", "")
            .toLowerCase(Locale.ROOT)
            .trim();
        searchResults.removeAllViews();
        if (query.isEmpty()) {
            TextView hint = createTextView(
                "Busque pelo nome da comunidade ou município.",
                13,
                false);
            hint.setPadding(0, dp(16), 0, 0);
            hint.setTextColor(theme.iconColor);
            searchResults.addView(hint);
            return;
        }
        int count = 0;
        for (OfferRecord area : (List<OfferRecord>) allAreas) {
            // Entries whose name starts with "h3:" are grid cells rather than named places, and
            // are never listed in search.
            if (area.name.startsWith("h3:")) {
                continue;
            }
            String normalized = Normalizer.normalize(
                    area.label + " " + area.code,
                    Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT)
                .trim();
            if (!normalized.contains(query)) {
                continue;
            }
            // The counter rises before the check, so at most 20 results are shown and the 21st
            // match stops the scan. The count stays non-zero, so the empty hint is not added.
            if (++count > 20) {
                break;
            }
            Button result = createButton(
                StringUtils.join(
                    area.label,
                    " · ",
                    area.code),
                new TaskRunnable(this, 21, area));
            result.setSingleLine();
            result.setEllipsize(TextUtils.TruncateAt.END);
            result.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            searchResults.addView(result,
                new LinearLayout.LayoutParams(
                    -1, dp(46)));
        }
        if (count == 0) {
            TextView empty = createTextView(
                loadingBase
                    ? "Carregando base…"
                    : "Não encontrado. Você pode avaliar um hexágono diretamente no mapa.",
                13,
                false);
            empty.setPadding(0, dp(16), 0, 0);
            searchResults.addView(empty);
        }
    }

    public final LinearLayout createRowLayout() {
        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        return layout;
    }

    /**
     * Coalesces bursts of changes: each call cancels the pending update and posts it again 140 ms
     * later, so only the last call in a quick series runs.
     */
    public final void scheduleMapUpdate() {
        if (!isAlive()) {
            return;
        }
        mainHandler.removeCallbacks(updateRunnable);
        mainHandler.postDelayed(updateRunnable, 140L);
    }

    /**
     * Any earlier sheet is dismissed and the keyboard is hidden before the new sheet is built. A
     * null actionText omits the primary button.
     */
    public final void showSheet(
        String title,
        LinearLayout content,
        String actionText,
        Runnable action) {
        dismissDialog();
        ((InputMethodManager) getSystemService(
            Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
            searchInput.getWindowToken(), 0);
        Dialog dialog = new Dialog(this);
        activeDialog = dialog;
        LinearLayout shell = createVerticalLayout();
        shell.setPadding(dp(16), dp(10), dp(16), dp(16));
        shell.setBackground(createRoundedBackground(
            theme.cardColor, 22));
        LinearLayout header = createRowLayout();
        TextView heading = createTextView(
            title, 18, true);
        header.addView(heading,
            new LinearLayout.LayoutParams(
                0, dp(44), 1));
        ImageButton done = createIconButton(
            R.drawable.action_close,
            new AreasMapTask(this, 17),
            "Fechar");
        header.addView(done, new LinearLayout.LayoutParams(
            dp(44), dp(44)));
        shell.addView(header);
        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(false);
        scroll.addView(content,
            new FrameLayout.LayoutParams(
                -1,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        shell.addView(scroll,
            new LinearLayout.LayoutParams(
                -1,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (actionText != null) {
            Button primary = createButton(
                actionText, action);
            primary.setBackground(createRoundedBackground(
                theme.accentColor, 12));
            primary.setTextColor(0xFF17120E);
            LinearLayout.LayoutParams actionParams =
                new LinearLayout.LayoutParams(
                    -1, dp(46));
            actionParams.topMargin = dp(12);
            shell.addView(primary, actionParams);
        }
        dialog.setContentView(shell);
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent window background lets the rounded shell show its corners. The sheet
            // is dimmed behind at 35 % and anchored to the bottom.
            window.setBackgroundDrawableResource(
                android.R.color.transparent);
            window.addFlags(WindowManager
                .LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.35f);
            window.setGravity(Gravity.BOTTOM);
            // The width is the screen minus 24dp, leaving 12dp on each side. A 1080 px screen at
            // density 3 gives 1080 − 72 = 1008 px.
            window.setLayout(
                getResources().getDisplayMetrics()
                    .widthPixels - dp(24),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.setOnDismissListener(
            new DismissListener(this, dialog));
        dialog.show();
        // Apply the size again once the dialog is attached.
        if (window != null) {
            window.setLayout(
                getResources().getDisplayMetrics()
                    .widthPixels - dp(24),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Posted to the shell so it runs after the sheet has been laid out.
        shell.post(new DispatchTask(
            this, dialog, shell, scroll, actionText, 0));
    }

    /**
     * Ignores fixes that arrive after the screen is gone or before the map exists. Otherwise it
     * moves the location dot and centers the camera on it at zoom 16.
     */
    public final void onLocationFound(Location location) {
        if (!isAlive() || map == null) {
            return;
        }
        setPointCoordinates(
            locationSource,
            location.getLatitude(),
            location.getLongitude());
        map.a(CameraUpdateFactory.newLatLngZoom(
            new LatLng(location.getLatitude(),
                location.getLongitude()), 16.0));
    }
}
