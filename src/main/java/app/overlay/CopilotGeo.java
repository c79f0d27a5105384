/*
 * Keeps the account-scoped master and tools switches of the copilot runtime, and builds personal
 * map areas from H3 cell ids carrying an "h3:" prefix. Both switches are booleans in a per-account
 * preferences file. Tools counts as on only while master is on, and turning master off also clears
 * tools, the copilot and community mapping, and stops the related services. The cell helpers share
 * one lazily created library instance. They turn a validated id into a boundary array or a GeoJSON
 * feature, and a small bounding box into a capped list of ids.
 */
package app.overlay;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import br.com.obrevex.copilot.CommunityDemoService;
import br.com.obrevex.copilot.CommunityMonitorService;
import br.com.obrevex.copilot.JourneyBubbleService;
import br.com.obrevex.copilot.MainActivity;
import br.com.obrevex.copilot.TripRecordingService;

import com.uber.h3core.util.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CopilotGeo {
    /**
     * Same key as the literal "master" read in isMasterEnabled, so the two must change together.
     */
    private static final String RUNTIME_KEY = "master";

    /**
     * Same key as the literal "tools" read in isToolsEnabled.
     */
    private static final String TOOLS_RUNTIME_KEY = "tools";

    private static final String MODULE_RUNTIME_PREFS = "module_runtime_v1";

    /**
     * All checks must pass: non-null, "h3:89" followed by exactly 13 lowercase hex digits,
     * acceptance by the library's e, and the resolution field. Any RuntimeException or
     * LinkageError, including the IllegalStateException from getH3Instance, yields false instead
     * of propagating.
     */
    public static boolean isValidCellId(String cellId) {
        try {
            // The resolution field of the index (bits 52-55) must be 9.
            return cellId != null && cellId.matches("h3:89[0-9a-f]{13}") && getH3Instance().e(cellId.substring(3)) && (int) ((Long.parseUnsignedLong(cellId.substring(3), 16) & 0xF0000000000000L) >> 52) == 9;
        } catch (RuntimeException | LinkageError ignored) {
            return false;
        }
    }

    public static com.uber.h3core.b h3Instance;

    /**
     * Creates the instance on first use. If creation fails with a LinkageError, the field stays
     * null, an IllegalStateException with a user-facing message is thrown, and the next call tries
     * again.
     */
    public static synchronized com.uber.h3core.b getH3Instance() {
        if (h3Instance == null) {
            try {
                h3Instance = com.uber.h3core.b.h();
            } catch (LinkageError error) {
                throw new IllegalStateException("Marca\u00e7\u00e3o indispon\u00edvel neste aparelho.");
            }
        }
        return h3Instance;
    }

    /**
     * Loads the cell library before the area monitor is turned on, so a device without it fails
     * the authorization with its message instead of failing in the service.
     */
    public static void prepare(Context context) {
        getH3Instance();
    }

    /**
     * Wraps buildCellBoundary's array as a GeoJSON Feature. Index 4 of that array holds the
     * polygons, so the chained getJSONArray calls reach the single closed ring, and "edge" is its
     * first vertex. An invalid id fails inside buildCellBoundary with IllegalArgumentException
     * before substring(3) runs here.
     */
    public static JSONObject buildCellFeature(String id) throws JSONException {
        JSONArray geometry = buildCellBoundary(id);
        JSONArray ring = geometry.getJSONArray(4).getJSONArray(0).getJSONArray(0);
        LatLng center = getH3Instance().c(id.substring(3));
        // "inside" holds the [lng, lat] pair from c, in the same longitude-first order as the
        // ring. "bbox" is [west, south, east, north] and can pass ±180 near the antimeridian,
        // because ring longitudes are shifted toward the center.
        JSONObject properties = new JSONObject()
                .put("id", id)
                .put("name", "\u00C1rea marcada por voc\u00ea")
                .put("city", "Marca\u00E7\u00E3o pessoal")
                .put("bbox", geometry.getJSONArray(3))
                .put("inside", new JSONArray().put(center.lng).put(center.lat))
                .put("edge", ring.getJSONArray(0))
                .put("areaKm2", getH3Instance().a(id.substring(3)))
                .put("source", "personal-h3");
        return new JSONObject()
                .put("type", "Feature")
                .put("id", id)
                .put("properties", properties)
                .put("geometry", new JSONObject()
                        .put("type", "Polygon")
                        .put("coordinates", new JSONArray().put(ring)));
    }

    /**
     * Returns two zoom levels, each log2 of a target extent over radius: the first from edge,
     * clamped to [3, 19], and the second from edgeTarget, which is at least 1.6 times edge,
     * clamped to [4, 20]. Example: radius 1, latSpan 1, lngSpan 650 and ratio 1 give edge max(76,
     * 1) = 76 and edgeTarget max(121.6, min(320, 552.5, 0.75)) = 121.6, so the result is about
     * {6.25, 6.93}. Any non-positive argument returns {14, 17}.
     */
    public static double[] zoomRange(double radius, double latSpan, double lngSpan, double ratio) {
        if (radius <= 0 || latSpan <= 0 || lngSpan <= 0 || ratio <= 0) {
            return new double[]{14.0, 17.0};
        }
        double edge = Math.max(latSpan * 76.0, Math.sqrt((lngSpan * ratio) / 650.0));
        double edgeTarget = Math.max(1.6 * edge, Math.min(latSpan * 320.0, Math.min(0.85 * lngSpan, 0.75 * ratio)));
        double zoomFor = Math.max(3.0, Math.min(19.0, (Math.log(edge / radius) / Math.log(2.0)) + 0.0));
        double zoomOut = Math.max(4.0, Math.min(20.0, (Math.log(edgeTarget / radius) / Math.log(2.0)) + 0.0));
        return new double[]{zoomFor, zoomOut};
    }

    /**
     * Returns false for a signed-out user without touching preferences. The first time the
     * "master" key is missing from this account's file, the value is derived once from the
     * copilot, journey, recording and community-mapping states and then stored. After that, the
     * stored value wins even if those states change.
     */
    public static boolean isMasterEnabled(Context context) {
        if (!AccountContext.hasActiveAccount(context)) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences(
                AccountContext.getScopedPrefsName(context, "module_runtime_v1"), Context.MODE_PRIVATE);
        if (!prefs.contains("master")) {
            boolean active = CopilotHelper.isCopilotEnabled(context)
                    || JourneyBubbleService.isJourneyActive(context)
                    || RecordingStore.isRecordingActiveFor(context, false)
                    || context.getSharedPreferences(
                    AccountContext.getScopedPrefsName(context, "community_mapping_v1"), Context.MODE_PRIVATE)
                    .getBoolean("enabled", false);
            prefs.edit().putBoolean("master", active).apply();
        }
        return prefs.getBoolean("master", false);
    }

    /**
     * Used by setToolsEnabled before tools can be turned on.
     */
    public static void requireMasterEnabled(Context context) {
        if (!isMasterEnabled(context)) throw new IllegalStateException("Ligue o Copiloto (bolinha MK) no In\u00EDcio primeiro.");
    }

    /**
     * Enabling checks account, premium access and overlay permission in that order, and each check
     * throws before anything is written. The flag is stored as true before the foreground service
     * start, so a refused start can set it back to false and rethrow. Disabling has no premium or
     * permission check and tears down every dependent feature. Both paths end by pushing the
     * foreground state and broadcasting the account runtime.
     */
    public static void setMasterEnabled(Context context, boolean enabled) {
        if (!AccountContext.hasActiveAccount(context)) {
            throw new IllegalStateException("Entre na sua conta.");
        }
        if (enabled) {
            if (!PremiumAccess.isPremium(context)) {
                throw new IllegalStateException("É necessário acesso Premium ou período grátis ativo.");
            }
            if (!Settings.canDrawOverlays(context)) {
                throw new IllegalStateException("Permita exibir sobre outros apps e ligue o Copiloto novamente.");
            }
            context.getSharedPreferences(AccountContext.scopedKey(MODULE_RUNTIME_PREFS,
                    AccountContext.getActiveAccountHash(context)), Context.MODE_PRIVATE)
                    .edit().putBoolean(RUNTIME_KEY, true).apply();
            // startForegroundService throws a RuntimeException when the platform refuses the
            // start, which can happen while the app is not in the foreground.
            try {
                context.startForegroundService(
                        new Intent(context, JourneyBubbleService.class)
                                .setAction("br.com.obrevex.copilot.runtime.CHANGED")
                                .putExtra("appForeground", MainActivity.inForeground));
            } catch (RuntimeException error) {
                context.getSharedPreferences(AccountContext.scopedKey(MODULE_RUNTIME_PREFS,
                        AccountContext.getActiveAccountHash(context)), Context.MODE_PRIVATE)
                        .edit().putBoolean(RUNTIME_KEY, false).apply();
                throw new IllegalStateException(
                        "O Android não permitiu iniciar a bolinha MK. Tente novamente com o aplicativo aberto.", error);
            }
        } else {
            // Clears master and tools in one edit, so the stored tools flag is already false when
            // master turns on again.
            context.getSharedPreferences(
                    AccountContext.scopedKey(MODULE_RUNTIME_PREFS, AccountContext.getActiveAccountHash(context)),
                    Context.MODE_PRIVATE)
                    .edit().putBoolean(RUNTIME_KEY, false).putBoolean(TOOLS_RUNTIME_KEY, false).apply();
            CopilotHelper.setCopilotEnabled(context, false);
            context.getSharedPreferences(AccountContext.scopedKey("community_mapping_v1",
                    AccountContext.getActiveAccountHash(context)), Context.MODE_PRIVATE)
                    .edit().putBoolean("enabled", false).apply();
            CommunityMonitorService.stop(context);
            CommunityDemoService.stop(context);
            // The start time is read and the stop event posted before stopJourney runs. The event
            // is skipped when no journey is active or the start time is not positive.
            long journeyStartedAt = JourneyBubbleService.getStartedAt(context);
            if (JourneyBubbleService.isJourneyActive(context) && journeyStartedAt > 0) {
                JourneySync.postEvent(context, AccountContext.hashAccountId(AccountContext.getActiveAccountId(context)),
                        "stop", journeyStartedAt, System.currentTimeMillis(), null);
            }
            JourneyBubbleService.stopJourney(context);
            TripRecordingService.stop(context);
        }
        boolean foreground = MainActivity.inForeground;
        JourneyBubbleService.setAppForeground(context, foreground);
        JourneyBubbleService.sendForegroundState(context, foreground);
        JourneyBubbleService.broadcastAccountRuntime(context);
    }

    /**
     * Tools count only while master is on; a missing "tools" key reads as false.
     */
    public static boolean isToolsEnabled(Context context) {
        return isMasterEnabled(context) && context.getSharedPreferences(
                AccountContext.getScopedPrefsName(context, "module_runtime_v1"), Context.MODE_PRIVATE).getBoolean("tools", false);
    }

    /**
     * Enabling needs master on, since requireMasterEnabled throws otherwise, and a successful
     * saveToolToggles. If saveToolToggles fails, the tools flag is not written and no broadcast is
     * sent. The flag is stored for both values, then two broadcasts limited to this app's package
     * announce the change. Disabling also clears the last offer maps.
     */
    public static void setToolsEnabled(Context context, boolean enabled) {
        if (!AccountContext.hasActiveAccount(context)) {
            throw new IllegalStateException("Entre na sua conta.");
        }
        if (enabled) requireMasterEnabled(context);
        if (enabled) {
            String account = AccountContext.hashAccountId(AccountContext.getActiveAccountId(context));
            OverflyStore riskStore = new OverflyStore(context, 0);
            if (!riskStore.saveToolToggles(true, true, account)) {
                throw new IllegalStateException("Não foi possível ativar as ferramentas nesta conta.");
            }
            OverflyStore presentationStore = new OverflyStore(context, 2);
            presentationStore.updateAlertToggles(true, true);
            // The risk state is loaded, marked with pendingStop, saved and described inside one
            // block on the store's monitor.
            synchronized (presentationStore) {
                TrackingState runtimeState = presentationStore.loadRiskState();
                runtimeState.pendingStop = true;
                presentationStore.saveRiskState(runtimeState);
                presentationStore.describeRiskState(runtimeState);
            }
        }
        context.getSharedPreferences(
                AccountContext.scopedKey(MODULE_RUNTIME_PREFS, AccountContext.getActiveAccountHash(context)),
                Context.MODE_PRIVATE)
                .edit().putBoolean(TOOLS_RUNTIME_KEY, enabled).apply();
        context.sendBroadcast(new Intent(
                "br.com.obrevex.copilot.teste.RISK_SETTINGS_CHANGED").setPackage(context.getPackageName()));
        context.sendBroadcast(new Intent(
                "br.com.obrevex.copilot.teste.PRESENTATION_CHANGED").setPackage(context.getPackageName()));
        if (!enabled) CopilotHelper.clearLastOfferMaps(context);
        JourneyBubbleService.broadcastAccountRuntime(context);
    }

    /**
     * Returns [id, name, label, [west, south, east, north], polygons]. Name and label come from
     * CommunityApi.seedCells entries at positions 1 and 2, with fixed fallbacks when the map or entry is
     * missing.
     */
    public static JSONArray buildCellBoundary(String id) throws JSONException {
        // Rejects any id that isValidCellId refuses, so each later substring(3) strips exactly the
        // "h3:" prefix.
        if (!isValidCellId(id)) throw new IllegalArgumentException("Marca\u00E7\u00E3o geogr\u00E1fica inv\u00E1lida.");
        List<LatLng> polygon = getH3Instance().b(id.substring(3));
        double centerLongitude = getH3Instance().c(id.substring(3)).lng;
        JSONArray ring = new JSONArray();
        // South and north start at the opposite poles, and west and east at the extreme doubles,
        // so the first vertex sets all four bounds.
        double west = Double.MAX_VALUE;
        double south = 90;
        double east = -Double.MAX_VALUE;
        double north = -90;
        // Walks one step past the last vertex, and index % size wraps it back to the first. This
        // closes the ring with size + 1 points, and the repeated point leaves the bounds
        // unchanged.
        for (int index = 0; index <= polygon.size(); index++) {
            LatLng point = polygon.get(index % polygon.size());
            double longitude = point.lng;
            // Keep the ring continuous across the antimeridian.
            while (longitude - centerLongitude > 180) longitude -= 360;
            while (longitude - centerLongitude < -180) longitude += 360;
            // Example: with the center at 179.9, a vertex at -179.9 differs by -359.8 and is
            // shifted to 180.1, which also becomes the box's east bound.
            ring.put(new JSONArray().put(longitude).put(point.lat));
            west = Math.min(west, longitude);
            east = Math.max(east, longitude);
            south = Math.min(south, point.lat);
            north = Math.max(north, point.lat);
        }
        JSONArray geometry = new JSONArray().put(ring);
        JSONArray polygons = new JSONArray().put(geometry);
        JSONArray boundary = new JSONArray().put(id);
        // When an entry exists but lacks a slot, optString returns an empty string rather than the
        // fallback.
        Map<?, ?> names = CommunityApi.seedCells;
        JSONArray nameEntry = names == null ? null : (JSONArray) names.get(id);
        boundary.put(nameEntry == null ? "\u00c1rea de aten\u00e7\u00e3o" : nameEntry.optString(1));
        Map<?, ?> labels = CommunityApi.seedCells;
        JSONArray labelEntry = labels == null ? null : (JSONArray) labels.get(id);
        return boundary
                .put(labelEntry == null ? "Avalia\u00e7\u00e3o de motorista" : labelEntry.optString(2))
                .put(new JSONArray().put(west).put(south).put(east).put(north))
                .put(polygons);
    }

    /**
     * Returns an empty list when east < west or either span exceeds 2 degrees. Otherwise, cells
     * from k on the four-corner polygon plus each corner's cell are grown by the d result of each
     * seed and capped at 2400 prefixed ids. LinkedHashSet drops duplicates and keeps first-seen
     * order, so the caps cut off the cells added last.
     */
    public static List<String> coverBoundingBox(double south, double west, double north, double east) {
        if (east < west || east - west > 2.0 || north - south > 2.0) return Collections.emptyList();
        List<LatLng> points = Arrays.asList(
                new LatLng(south, west),
                new LatLng(south, east),
                new LatLng(north, east),
                new LatLng(north, west));
        Set<String> generated = new LinkedHashSet<>(getH3Instance().k(points, Collections.emptyList()));
        // Add the cells under the four corners of the box.
        for (double latitude : new double[]{south, north}) {
            for (double longitude : new double[]{west, east}) {
                generated.add(getH3Instance().f(latitude, longitude, 9));
            }
        }
        // Grow the cover by each cell's neighbours, within the size limits.
        Set<String> covered = new LinkedHashSet<>(generated);
        // Iterates the seed set while adding to the separate covered set, so the set being
        // iterated never changes. The size check runs before each addAll, so covered can pass 2200
        // by one batch.
        for (String id : generated) {
            if (covered.size() > 2200) break;
            covered.addAll(getH3Instance().d(id));
        }
        List<String> cells = new ArrayList<>();
        for (String id : covered) {
            // Hard cap applied after growth, whether the excess came from the seeds or from the
            // last batch.
            if (cells.size() >= 2400) break;
            cells.add("h3:" + id);
        }
        return cells;
    }

    /**
     * Rejects NaN, infinities, latitudes beyond ±85 and longitudes beyond ±180 with
     * IllegalArgumentException, before the library is called.
     */
    public static String toCellId(double latitude, double longitude) {
        if (!Double.isFinite(latitude) || !Double.isFinite(longitude) || Math.abs(latitude) > 85 || Math.abs(longitude) > 180) {
            throw new IllegalArgumentException("Escolha uma região válida no mapa.");
        }
        return "h3:" + getH3Instance().f(latitude, longitude, 9);
    }

    /**
     * Combines the live module states with tool preferences and bubble appearance. Without an
     * active account, prefs is null, the stored config is empty, and every tool preference reads
     * true.
     */
    public static JSONObject buildStatusJson(Context context) throws JSONException {
        JSONObject status = new JSONObject()
                .put("master", isMasterEnabled(context))
                .put("tools", isToolsEnabled(context))
                .put("semaphore", CopilotHelper.isCopilotActive(context))
                .put("journey", JourneyBubbleService.isJourneyActive(context))
                .put("camera", RecordingStore.isRecordingActiveFor(context, false))
                .put("areas", CommunityHelper.isCommunityEnabled(context));
        Context applicationContext = context.getApplicationContext();
        SharedPreferences prefs = AccountContext.hasActiveAccount(applicationContext)
                ? applicationContext.getSharedPreferences(
                        AccountContext.getScopedPrefsName(applicationContext, "obrevex_copilot_config"), Context.MODE_PRIVATE)
                : null;
        JSONObject stored;
        try {
            // A blank or unparsable "config" string falls back to an empty object instead of
            // failing the whole status.
            String current = prefs == null ? "" : prefs.getString("config", "");
            stored = current == null || current.trim().isEmpty() ? new JSONObject() : new JSONObject(current);
        } catch (JSONException ignored) { stored = new JSONObject(); }
        JSONObject toolPreferences = new JSONObject();
        // For each name, an explicit "tool_<name>" preference wins, then the same field in the
        // stored config, then true. Example: with no tool_centerNotifications key and config
        // {"centerNotifications":false}, the value is false, but a stored tool_centerNotifications
        // of true would override it.
        for (String name : new String[]{"saveOfferScreenshots", "centerNotifications"}) {
            boolean value = prefs != null && prefs.contains("tool_" + name)
                    ? prefs.getBoolean("tool_" + name, true)
                    : stored.optBoolean(name, true);
            toolPreferences.put(name, value);
        }
        return status
                .put("toolPreferences", toolPreferences)
                .put("bubbleAppearance", new JSONObject()
                        .put("color", AccountContext.getBubbleColorScheme(context))
                        .put("opacityPercent", AccountContext.getBubbleOpacity(context)));
    }
}
