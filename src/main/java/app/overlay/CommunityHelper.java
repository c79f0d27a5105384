/*
 * Keeps the per-account community area alert settings in SharedPreferences scoped from
 * community_mapping_v1. It validates and stores them, builds the config and status JSON for the
 * areas screen, matches offer addresses against saved areas, and renders card previews to PNG.
 * Writes use prefsNameForAccount with the active account hash, while reads use getScopedPrefsName,
 * so both must resolve to the same file for a saved value to be read back. saveSettings checks
 * every value against fixed sets before it writes anything, and it loads catalogIds from the
 * bundled catalog the first time a non-h3 id needs checking.
 */
package app.overlay;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;

import card.AppearanceModel;

import br.com.obrevex.copilot.CommunityDemoService;
import br.com.obrevex.copilot.CommunityMonitorService;

import compat.ReceiverRegistrar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommunityHelper {
    /** Area ids of the installed catalog, loaded on first use. */
    public static Set<String> catalogIds;

    /** Renders a preview card from the given values into a PNG data URI. */
    public static JSONObject renderPreview(Context ctx, JSONObject input) throws JSONException {
        CopilotCardView view = new CopilotCardView(ctx, new OfferPrintLabClickListener2(0));
        // Numeric keys that are missing or null stay null through optIntOrNull, so the card can
        // show an absent value. isNull is also true for a missing key, so rating and distanceKm
        // are null when missing and fall back to 4.9 and 9 only when present but not numeric.
        MetricData preview = new MetricData(optIntOrNull("valueCents", input),
                optIntOrNull("hourRateCents", input),
                optIntOrNull("kmRateCents", input),
                input.isNull("rating") ? null : input.optDouble("rating", 4.9),
                input.optString("hourStatus", "good"),
                input.optString("kmStatus", "good"),
                input.optString("ratingStatus", "good"),
                input.optString("decisionStatus", "good"),
                input.optString("decisionLabel", "Boa"),
                input.optString("cardMode", "both"),
                false,
                false,
                "bell",
                input.isNull("distanceKm") ? null : input.optDouble("distanceKm", 9),
                optIntOrNull("durationMinutes", input),
                input.optString("platform", "99"),
                optIntOrNull("profitPercent", input),
                optIntOrNull("profitCents", input),
                input.optString("overflyProfitMode", "none"),
                input.optString("overflyTheme", "dark"),
                input.optString("overflyLayout", "horizontal"),
                "");
        if (input.has("appearanceModel") && input.has("appearanceMetrics")) {
            String modeValue = input.optString("appearanceModel");
            int mode = input.optInt("appearanceMetrics");
            // The appearance is applied only when both keys are present and pass validation;
            // otherwise the view keeps its default.
            if (OverflyStore.isValidCardAppearance(mode, modeValue)) {
                view.fallbackCapabilities = new AppearanceModel(mode, modeValue);
            }
        }
        view.bind(preview, null, null);
        view.setShowRating(input.optBoolean("overflyShowRating", true));
        view.setCardOpacity(input.optInt("overflyOpacityPercent", 100));
        // Shows a fixed sample pickup alert. jumpDrawablesToCurrentState ends any state-change
        // animation, so the snapshot shows the final look.
        if (input.optBoolean("risk", false)) {
            view.setRiskAreaAlert(new ParsedStops(Collections.singletonList(new OfferText("pickup",
                    "embarque",
                    "Rua das Flores",
                    "Rua das Flores",
                    true)),
                    null));
            view.jumpDrawablesToCurrentState();
        }
        // The card width is 158 dp for the vertical layout and 332 dp for any other layout; at
        // density 2.75 the horizontal card is round(332 × 2.75) = 913 px wide.
        float density = ctx.getResources().getDisplayMetrics().density;
        int widthDp;
        if ("vertical".equals(preview.orientation)) {
            widthDp = 158;
        } else {
            widthDp = 332;
        }
        int width = Math.round(widthDp * density);
        for (int index = 0; index < 2; ++index) {
            // 1073741824 is MeasureSpec.EXACTLY, which fixes the width, and 0 is UNSPECIFIED, so
            // the height follows the content. The view is measured and laid out twice, and the
            // bitmap uses the height from the second pass.
            view.measure(View.MeasureSpec.makeMeasureSpec(width, 1073741824), View.MeasureSpec.makeMeasureSpec(0, 0));
            view.layout(0, 0, width, view.getMeasuredHeight());
        }
        // createBitmap throws IllegalArgumentException if the measured height is 0.
        Bitmap bitmap = Bitmap.createBitmap(width, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            view.draw(new Canvas(bitmap));
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            return new JSONObject()
                    .put("image", "data:image/png;base64," + Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP))
                    .put("width", bitmap.getWidth())
                    .put("height", bitmap.getHeight())
                    .put("widthDp", widthDp);
        } catch (IOException error) {
            throw new IllegalStateException("Não foi possível gerar a prévia.", error);
        } finally {
            // Runs after the encoding in every path; the returned JSON holds only the Base64
            // string, not the bitmap.
            bitmap.recycle();
        }
    }

    public static boolean isSoundEnabled(Context c) {
        // True when either the sound flag or the voice flag is set. saveSettings folds voice into
        // sound and always stores voice as false.
        return getPrefs(c).getBoolean("sound", false)
                || c.getSharedPreferences(
                AccountContext.getScopedPrefsName(c, "community_mapping_v1"),
                Context.MODE_PRIVATE).getBoolean("voice", false);
    }

    public static boolean isCommunityEnabled(Context c) {
        // All three must hold: an active account, the master switch, and the stored enabled flag,
        // which defaults to false.
        return AccountContext.hasActiveAccount(c)
                && CopilotGeo.isMasterEnabled(c)
                && c.getSharedPreferences(
                AccountContext.getScopedPrefsName(c, "community_mapping_v1"),
                Context.MODE_PRIVATE).getBoolean("enabled", false);
    }

    /** Returns current-offer stops inside the chosen saved-area scope. */
    public static ParsedStops buildRiskAreaAlert(ScanConfig riskConfig,
            OfferData parsed) {
        // A null config or offer gives an empty list with no area score, so the caller never
        // receives null.
        if (riskConfig == null || parsed == null) {
            return new ParsedStops(new ArrayList<OfferText>(), null);
        }
        ArrayList<OfferText> matches = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        // Stop areas are checked strictly, with pickup areas against the pickup address and
        // destination areas against the destination address. Market areas are checked non-strictly
        // against both addresses. The shared seen set works across all four calls.
        if (riskConfig.enabled) {
            addMatches(matches, seen, riskConfig.items, "pickup",
                    "embarque", parsed.origin, true);
            addMatches(matches, seen, riskConfig.items, "destination",
                    "destino", parsed.destination, true);
        }
        if (riskConfig.strict) {
            addMatches(matches, seen, riskConfig.items, "market",
                    "embarque", parsed.origin, false);
            addMatches(matches, seen, riskConfig.items, "market",
                    "destino", parsed.destination, false);
        }
        // The offer's area score is passed on only when includeAreaScore is set.
        return new ParsedStops(matches,
                riskConfig.verbose ? parsed.reliability : null);
    }

    /**
     * Adds one match per area of the given category whose normalized address occurs as whole
     * words in the normalized text; each category, label and address is added only once.
     */
    public static void addMatches(ArrayList<OfferText> out,
            HashSet<String> seen,
            List<CopilotSnippet> rows,
            String category,
            String label,
            String text,
            boolean strict) {
        // The normalized offer text, despite its name. Text that normalizes to fewer than 3
        // characters, such as "" or "av", can match nothing.
        String categorySlug = normalizeAddress(text);
        if (categorySlug.length() < 3) return;
        for (CopilotSnippet row : rows) {
            if (!category.equals(row.category)) continue;
            String rowTail = row.text;
            String rowKey = normalizeAddress(rowTail);
            // seen.add is evaluated last, so a key is recorded only when it really occurs in the
            // text. A second area with the same normalized address under the same category and
            // label is then skipped.
            if (rowKey.length() >= 3
                    && ((" " + categorySlug + " ")
                    .contains(" " + rowKey + " ")
                    && seen.add(category + '|' + label
                    + '|' + rowKey))) {
                // The match keeps the area's raw address and the offer's raw text, not their
                // normalized forms.
                out.add(new OfferText(category, label, rowTail,
                        text, strict));
            }
        }
    }

    /** Current area alert settings as JSON. */
    public static JSONObject buildConfig(Context context) throws JSONException {
        SharedPreferences p = getPrefs(context);
        // A TreeSet sorts selectedIds for a stable order. The defaults are distance 500, mode
        // normal, volume 85, repeat 60 s, pause 2 min and areaLevels "{}", and voice is always
        // false.
        return new JSONObject()
                .put("selectedIds", new JSONArray(new TreeSet<String>(getSelectedIds(context))))
                .put("distance", getDistance(context))
                .put("sound", isSoundEnabled(context))
                .put("voice", false)
                .put("mode", p.getString("mode", "normal"))
                .put("volume", p.getInt("volume", 85))
                .put("insideRepeatSeconds",
                        getPrefs(context).getInt("insideRepeatSeconds", 60))
                .put("pauseMinutes",
                        context.getSharedPreferences(
                        AccountContext.getScopedPrefsName(context, "community_mapping_v1"),
                        Context.MODE_PRIVATE).getInt("pauseMinutes", 2))
                .put("areaLevels", new JSONObject(p.getString("areaLevels", "{}")));
    }

    /** Lower-cases, strips accents, expands street abbreviations and collapses non-alphanumerics. */
    public static String normalizeAddress(String source) {
        // A null address is treated as empty, so the result is "" and not an exception.
        String value = source == null ? "" : source;
        value = Normalizer.normalize(value, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                .toLowerCase(Locale.ROOT);
        // An abbreviation expands only at a word start and before whitespace. "Av. Paulista"
        // becomes "avenida paulista" and "Rod Anchieta" becomes "rodovia anchieta", while
        // "R.Augusta" is left alone and ends up as "r augusta". The lookbehind keeps words like
        // "car " from turning into "carua ".
        value = value.replaceAll("(?<![a-z0-9])r\\.?\\s+", "rua ");
        value = value.replaceAll("(?<![a-z0-9])av\\.?\\s+", "avenida ");
        value = value.replaceAll(
                "(?<![a-z0-9])rod\\.?\\s+", "rodovia ");
        // Example: "Rua São João, 120" loses its accents and case, "rua" is left as is because "r"
        // is followed by "u", and ", " collapses to a space, giving "rua sao joao 120".
        return value.replaceAll("[^a-z0-9]+", " ").trim()
                .replaceAll("\\s+", " ");
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(
                AccountContext.getScopedPrefsName(context, "community_mapping_v1"),
                Context.MODE_PRIVATE);
    }

    /** Seed cells, own marked cells and recent community cells, minus those marked as normal. */
    public static TreeSet<String> getAllSelectedIds(Context c) {
        // Only this account's h3: ids are added; catalog ids from the saved selection are not part
        // of this set.
        TreeSet<String> selected = CommunityApi.getSeedCellIds(c);
        for (String id : getSelectedIds(c)) {
            if (id.startsWith("h3:")) selected.add(id);
        }
        JSONObject fresh = CommunityReports.loadRecentCells(c);
        Iterator<String> keys = fresh.keys();
        while (keys.hasNext()) selected.add(keys.next());
        // The normal areas are removed last, so marking a cell as normal hides it whatever source
        // added it.
        selected.removeAll(getNormalAreas(c));
        return selected;
    }

    public static HashSet<String> getSelectedIds(Context context) {
        // Copied because Android requires that a set returned by getStringSet is never modified.
        return new HashSet<>(getPrefs(context)
                .getStringSet("selected", Collections.emptySet()));
    }

    /** Marks or unmarks a cell as a normal area for the active account. */
    public static void setNormalArea(Context c,
            String cellId,
            boolean normal) {
        // Both checks run before any read or write, so an invalid id or a missing account changes
        // nothing.
        if (!AccountContext.hasActiveAccount(c)
                || !CopilotGeo.isValidCellId(cellId)) {
            throw new IllegalArgumentException("Área inválida.");
        }
        HashSet<String> current = getNormalAreas(c);
        if (normal) {
            // The cap is 10000 cells. Re-marking a cell that is already stored still passes at the
            // cap, and unmarking is never blocked.
            if (current.size() >= 10000 && !current.contains(cellId)) {
                throw new IllegalArgumentException(
                        "Limite de preferências locais atingido.");
            }
            current.add(cellId);
        } else {
            current.remove(cellId);
        }
        // A new revision timestamp is stored with the set; apply writes to disk asynchronously.
        c.getSharedPreferences(
                AccountContext.prefsNameForAccount("community_mapping_v1", AccountContext.getActiveAccountHash(c)),
                Context.MODE_PRIVATE).edit()
                .putStringSet("normalAreas", current)
                .putLong("revision", System.currentTimeMillis())
                .apply();
    }

    public static HashSet<String> getNormalAreas(Context c) {
        return new HashSet<>(getPrefs(c)
                .getStringSet("normalAreas", Collections.<String>emptySet()));
    }

    /** Alert distance in meters. */
    public static int getDistance(Context c) {
        // Defaults to 500 m when nothing has been saved.
        return getPrefs(c).getInt("distance", 500);
    }

    public static boolean hasLocationPermission(Context c) {
        return ReceiverRegistrar.checkPermission(c,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasNotificationPermission(Context c) {
        // Below API 33 notifications need no runtime permission, so they count as granted.
        return Build.VERSION.SDK_INT < 33
                || ReceiverRegistrar.checkPermission(
                c, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** The int under the key, or null when it is missing or null. */
    public static Integer optIntOrNull(String key, JSONObject source) {
        // {} and {"k":null} both give null; {"k":"7"} gives 7 because optInt converts strings,
        // while {"k":"x"} gives 0.
        return source.has(key) && !source.isNull(key)
                ? source.optInt(key) : null;
    }

    public static boolean canShowOverlay(Context c) {
        // The overlay needs all three: fine location, notifications, and drawing over other apps.
        return hasLocationPermission(c)
                && hasNotificationPermission(c)
                && Settings.canDrawOverlays(c);
    }

    /** Validates the given settings and stores them for the active account. */
    public static void saveSettings(Context context,
            JSONObject input,
            boolean cloudPending) throws IOException, JSONException {
        // A missing selectedIds array throws JSONException before anything is validated.
        JSONArray ids = input.getJSONArray("selectedIds");
        if (ids.length() > 1924) {
            throw new IllegalArgumentException("Limite de áreas excedido.");
        }
        HashSet<String> selected = new HashSet<>();
        int cloudCount = 0;
        for (int index = 0; index < ids.length(); ++index) {
            String cellId = ids.getString(index);
            // h3: ids are checked and counted, so the 201st valid one throws; every other id must
            // appear in the bundled catalog.
            if (cellId.startsWith("h3:")) {
                if (!CopilotGeo.isValidCellId(cellId)
                        || ++cloudCount > 200) {
                    throw new IllegalArgumentException(
                            "Selecione até 200 marcações válidas.");
                }
            } else {
                Set<String> knownIds;
                // The catalog is parsed once under the class lock and then shared as an
                // unmodifiable set. If reading or parsing fails, catalogIds stays null and the
                // next call tries again.
                synchronized (CommunityHelper.class) {
                    if (catalogIds == null) {
                        JSONArray catalog = new JSONArray(readCatalog(context));
                        HashSet<String> catalogSet = new HashSet<>();
                        for (int catalogIndex = 0; catalogIndex < catalog.length(); catalogIndex++) {
                            catalogSet.add(catalog.getJSONObject(catalogIndex).getString("id"));
                        }
                        catalogIds = Collections.unmodifiableSet(catalogSet);
                    }
                    knownIds = catalogIds;
                }
                if (!knownIds.contains(cellId)) {
                    throw new IllegalArgumentException(
                            "Área não pertence à base instalada.");
                }
            }
            // Duplicate ids collapse in the set, but the length limit above counts the raw array.
            selected.add(cellId);
        }
        int distance = input.getInt("distance");
        int volume = input.getInt("volume");
        String mode = input.getString("mode");
        // && binds tighter than ||, so the whole distance chain is one term: it is true only when
        // distance is none of 50, 100, 200, 500 and 1000.
        if (distance != 50 && distance != 100
                && distance != 200 && distance != 500 && distance != 1000
                || volume < 0 || volume > 100
                || !Arrays.asList("discreet", "normal", "intense")
                .contains(mode)) {
            throw new IllegalArgumentException(
                    "Confira a distância e os alertas.");
        }
        // A missing repeat or pause value falls back to the stored one, so callers may omit both;
        // the result must still be repeat 0, 30, 60 or 300 and pause 2, 5 or 15.
        int repeat = input.optInt("insideRepeatSeconds",
                getPrefs(context).getInt("insideRepeatSeconds", 60));
        int pause = input.optInt("pauseMinutes", context
                .getSharedPreferences(
                AccountContext.getScopedPrefsName(context, "community_mapping_v1"),
                Context.MODE_PRIVATE).getInt("pauseMinutes", 2));
        if ((repeat != 0 && repeat != 30 && repeat != 60 && repeat != 300)
                || (pause != 2 && pause != 5 && pause != 15)) {
            throw new IllegalArgumentException(
                    "Confira a repetição e o tempo de silêncio.");
        }
        // A level is accepted only for an h3: id in this selection and only with a value of 1, 2
        // or 3; any other entry rejects the whole save.
        JSONObject rawLevels = input.optJSONObject("areaLevels");
        JSONObject levels = new JSONObject();
        if (rawLevels != null) {
            Iterator<String> keys = rawLevels.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                int value = rawLevels.getInt(key);
                if (!selected.contains(key)
                        || !key.startsWith("h3:")
                        || value != 1 && value != 2 && value != 3) {
                    throw new IllegalArgumentException(
                            "Confira o nível das áreas marcadas.");
                }
                levels.put(key, value);
            }
        }
        // Runs only after every check has passed, so a rejected input leaves the stored settings
        // untouched; all values go into one editor.
        context.getSharedPreferences(
                AccountContext.prefsNameForAccount("community_mapping_v1", AccountContext.getActiveAccountHash(context)),
                Context.MODE_PRIVATE).edit()
                .putStringSet("selected", selected)
                .putString("areaLevels", levels.toString())
                .putInt("insideRepeatSeconds", repeat)
                .putInt("pauseMinutes", pause)
                .putInt("distance", distance)
                .putBoolean("sound",
                        input.getBoolean("sound")
                        || input.optBoolean("voice", false))
                .putBoolean("voice", false)
                .putString("mode", mode)
                .putInt("volume", volume)
                .putBoolean("cloudPending", cloudPending)
                .putLong("revision", System.currentTimeMillis())
                .apply();
        // When no area is selected and there is no account id, community mapping is switched off
        // and the monitor service is stopped.
        if (selected.isEmpty()
                && AccountContext.getActiveAccountId(context).isEmpty()) {
            context.getSharedPreferences(
                    AccountContext.prefsNameForAccount("community_mapping_v1", AccountContext.getActiveAccountHash(context)),
                    Context.MODE_PRIVATE).edit().putBoolean("enabled", false).apply();
            CommunityMonitorService.stop(context);
        }
    }

    /** Monitor state plus settings, counts and permissions, for the areas screen. */
    public static JSONObject getStatusJson(Context c)
            throws JSONException {
        // The monitor state is copied only while monitoring is active for this context; if it
        // cannot be parsed, an empty object is used.
        CommunityMonitorService monitor = CommunityMonitorService.instance;
        JSONObject local;
        try {
            if (CommunityMonitorService.isMonitoringFor(c)) {
                local = new JSONObject(monitor.state.toString());
            } else {
                local = new JSONObject();
            }
        } catch (JSONException ignored) {
            local = new JSONObject();
        }
        local.put("mapsConfigured", true);
        local.put("mapProvider", "maplibre-osm-openfreemap");
        local.put("enabled", CommunityHelper.isCommunityEnabled(c))
                .put("sound", CommunityHelper.isSoundEnabled(c));
        ExecutorService executor = SirenPlayer.EXECUTOR;
        JSONObject audio = new JSONObject();
        try {
            // The last sound test result only applies to the account that ran it.
            boolean sameAccount = AccountContext.hashAccountId(AccountContext.getActiveAccountId(c))
                    .equals(SirenPlayer.lastSource);
            // If anything here throws, the exception is swallowed and audio keeps whatever keys
            // were already set.
            audio.put("code", sameAccount ? SirenPlayer.lastState : "idle");
            audio.put("detail", sameAccount ? SirenPlayer.lastMessage : "Nenhum teste executado.");
            audio.put("mode", "impact-alarm");
            audio.put("voiceReady", false);
            audio.put("systemStream", "alarm");
        } catch (Exception ignored) {
        }
        // selectedCount is the private ids plus the constant 2620 plus the community
        // eligibleCount, which counts only when recently checked. For example, 3 private ids and
        // 40 eligible give 2663.
        local.put("audio", audio)
                .put("config", CommunityHelper.buildConfig(c))
                .put("cloudPending",
                        c.getSharedPreferences(
                        AccountContext.prefsNameForAccount(
                            "community_mapping_v1",
                            AccountContext.getActiveAccountHash(c)),
                        Context.MODE_PRIVATE)
                        .getBoolean("cloudPending", false))
                .put("revision",
                        c.getSharedPreferences(
                        AccountContext.prefsNameForAccount(
                            "community_mapping_v1",
                            AccountContext.getActiveAccountHash(c)),
                        Context.MODE_PRIVATE)
                        .getLong("revision", 0))
                .put("selectedCount",
                        getSelectedIds(c).size()
                        + 2620
                        + (CommunityReports.isRecentlyChecked(c)
                        ? c.getSharedPreferences(
                                AccountContext.prefsNameForAccount("area_community_v1", AccountContext.getActiveAccountHash(c)),
                                Context.MODE_PRIVATE)
                                .getInt("eligibleCount", 0)
                        : 0))
                .put("seedCount", 2620)
                .put("privateCount",
                        getSelectedIds(c).size())
                .put("communityCount",
                        AccountContext.getActiveAccountId(c).isEmpty()
                        || !CommunityReports.isRecentlyChecked(c) ? 0
                        : c.getSharedPreferences(
                                AccountContext.prefsNameForAccount("area_community_v1", AccountContext.getActiveAccountHash(c)),
                                Context.MODE_PRIVATE).getInt("eligibleCount", 0))
                .put("locationPermission", CommunityHelper.hasLocationPermission(c))
                .put("overlayPermission", Settings.canDrawOverlays(c))
                .put("notificationPermission",
                        CommunityHelper.hasNotificationPermission(c))
                .put("demo", CommunityDemoService.isActiveForAccount(c))
                .put("demoView", CommunityDemoService.snapshotStatus(c));
        // The phase and messages are added only when not monitoring. The detail is chosen in
        // order: no account, disabled, missing permissions, otherwise resume.
        if (!CommunityMonitorService.isMonitoringFor(c)) {
            local.put("phase", "paused")
                    .put("title", CommunityHelper.isCommunityEnabled(c)
                            ? "Aguardando início" : "Desligado")
                    .put("detail",
                            AccountContext.getActiveAccountId(c).isEmpty()
                            ? "Selecione suas áreas para começar."
                            : !CommunityHelper.isCommunityEnabled(c)
                            ? "Áreas prontas para acompanhar."
                            : !CommunityHelper.canShowOverlay(c)
                            ? "Conclua as permissões no Android."
                            : "Abra o Rotalume para retomar o acompanhamento.");
        }
        return local;
    }

    /** Reads the bundled area catalog. */
    public static String readCatalog(Context context) throws IOException {
        // Reads 8192 bytes at a time and decodes the whole catalog as UTF-8 only after the stream
        // has closed.
        ByteArrayOutputStream done = new ByteArrayOutputStream();
        try (InputStream empty = context.getAssets()
                .open("community/catalog.json")) {
            byte[] userId = new byte[8192];
            int snifferId;
            while ((snifferId = empty.read(userId)) != -1) {
                // Do not load an unexpectedly large catalog into memory.
                done.write(userId, 0, snifferId);
                if (done.size() > 1024 * 1024) {
                    throw new IllegalStateException("Catálogo inválido.");
                }
            }
        }
        return done.toString("UTF-8");
    }
}
