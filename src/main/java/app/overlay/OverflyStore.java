package app.overlay;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import api.ApiClient;
import card.AppearanceModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OverflyStore {
    private static final String CARD_STYLE_CLASSIC = "classic";
    private static final String CARD_STYLE_INTEGRATED = "integrated";
    private static final String STORE_CARD_APPEARANCE = "obrevex_card_appearance";
    private static final int MAX_CAPTURE_FILES = 300;
    private static final long MAX_CAPTURE_AGE_MS = 7L * 24L * 60L * 60L * 1000L;
    private static final int MAX_CAPTURE_BYTES = 100 * 1024 * 1024;
    private static final int MAX_CAPTURE_WIDTH_PX = 1080;
    private static final int CAPTURE_QUALITY = 84;
    private static final int CAPTURE_GALLERY_QUALITY = 88;
    private static final int CARD_PREVIEW_WIDTH_PX = 420;
    private static final int CARD_PREVIEW_QUALITY = 68;
    private static final int ALERT_HISTORY_LIMIT = 40;
    private static final int MAX_RISK_RULES = 100;
    private static final String LOG_TAG = "ObreVex.Overfly";

    /**
     * configLock guards the per-account config preferences and their revision counter.
     * evidenceLock guards the capture directory. The synchronized methods lock only this instance.
     */
    public static final Object configLock = new Object();
    public static final Object evidenceLock = new Object();

    public static final String[] DEFAULT_MARKET_TERMS = {
        "mercado", "supermercado", "mercadão", "atacado", "atacadão", "hipermercado"
    };

    public final Context context;

    /**
     * Every branch stores the application context, so the instance never holds an Activity.
     */
    public OverflyStore(Context context, int variant) {
        switch (variant) {
            case 1:
                this.context = context.getApplicationContext();
                return;
            case 2:
                this.context = context.getApplicationContext();
                return;
            case 3:
                this.context = context.getApplicationContext();
                return;
            case 4:
                this.context = context.getApplicationContext();
                return;
            default:
                this.context = context.getApplicationContext();
                return;
        }
    }

    /**
     * Only the five low bits may be used, and at least one must be set. Example: 0x0f passes,
     * while 0x1f (all five) and 0x20 fail.
     */
    public static boolean isValidCardAppearance(int metrics, String style) {
        boolean validStyle = CARD_STYLE_CLASSIC.equals(style) || CARD_STYLE_INTEGRATED.equals(style);
        // At most four of the five metric bits may be set.
        return validStyle && metrics > 0 && (metrics & ~0x1f) == 0
            && Integer.bitCount(metrics) <= 4;
    }

    /**
     * state.active is stored as addressAlertsEnabled, paused as marketAlertsEnabled, and
     * pendingStop as stopAlertsEnabled. loadRiskState reads them back under the same keys. On
     * JSONException the partly filled object is returned.
     */
    public static JSONObject riskStateToJson(TrackingState state) {
        JSONObject root = new JSONObject();
        try {
            root.put("version", 1);
            root.put("storage", "android-app-private");
            root.put("addressAlertsEnabled", state.active);
            root.put("marketAlertsEnabled", state.paused);
            root.put("stopAlertsEnabled", state.pendingStop);
            root.put("defaultMarketTermsVersion", 1);

            JSONArray rulesJson = new JSONArray();
            for (CopilotSnippet rule : state.notifications) rulesJson.put(rule.toJson());
            root.put("rules", rulesJson);

            JSONArray disabledIds = new JSONArray();
            for (String id : state.keys) disabledIds.put(id);
            root.put("disabledDefaultIds", disabledIds);
        } catch (JSONException ignored) {
        }
        return root;
    }

    /**
     * The loop bound of 6 matches DEFAULT_MARKET_TERMS. A default id is skipped when it is in
     * state.keys (disabled) or already present among the rules.
     */
    public static void addDefaultMarketRules(TrackingState state) {
        for (int index = 0; index < 6; index += 1) {
            String id = "market-default-" + index;
            if (state.keys.contains(id)) continue;
            boolean exists = false;
            for (CopilotSnippet existing : state.notifications) {
                if (existing.id.equals(id)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) state.notifications.add(new CopilotSnippet(
                id, "market", DEFAULT_MARKET_TERMS[index], true
            ));
        }
    }

    /**
     * Maps a metadata file to its image: "x.jpg.json" gives "x.jpg", "x.json" gives "x.jpg", and
     * any other name gets ".jpg" appended. The image always sits in the same directory.
     */
    public static File companionFile(File metadataFile) {
        String name = metadataFile.getName();
        if (name.endsWith(".jpg.json")) {
            return new File(metadataFile.getParentFile(), name.substring(0, name.length() - 5));
        }
        if (name.endsWith(".json")) {
            return new File(
                metadataFile.getParentFile(), name.substring(0, name.length() - 5) + ".jpg"
            );
        }
        return new File(metadataFile.getParentFile(), name + ".jpg");
    }

    /**
     * A missing or null key, NaN and infinities all keep the fallback, which may itself be null.
     */
    public static Double optFiniteDouble(JSONObject json, String key, Double fallback) {
        if (json.has(key) && !json.isNull(key)) {
            double value = json.optDouble(key, Double.NaN);
            if (Double.isFinite(value)) {
                fallback = value;
            }
        }
        return fallback;
    }

    public static AlertSettings parseOverflyConfig(JSONObject json, AlertSettings defaults) {
        String criteriaMode = json.optString("criteriaMode", defaults.unit);
        int targetHourCents = json.optInt("targetHourCents", defaults.areaRadiusMeters);
        int attentionHourCents = json.optInt("attentionHourCents", defaults.marketRadiusMeters);
        int targetKmCents = json.optInt("targetKmCents", defaults.nearMeters);
        int attentionKmCents = json.optInt("attentionKmCents", defaults.farMeters);
        double defaultMinRating = defaults.minRating;
        double minPassengerRating = json.optDouble("minPassengerRating", defaultMinRating);
        // Defaults to the parsed minimum rating minus 0.2, floored at 0. Example: 4.8 gives 4.6,
        // and 0.1 gives 0.0.
        double attentionPassengerRating = json.optDouble("attentionPassengerRating",
            Math.max(0.0, json.optDouble("minPassengerRating", defaultMinRating) - 0.2));
        boolean voiceAlerts = json.optBoolean("voiceAlerts", defaults.vibrate);
        boolean soundAlerts = json.optBoolean("soundAlerts", defaults.sound);
        json.optBoolean("vibrationAlerts", false);
        String soundProfile = json.optString("soundProfile", defaults.soundName);
        boolean superEnabled = json.optBoolean("superEnabled", defaults.showHeadsUp);
        int superMultiplierPercent = json.optInt("superMultiplierPercent", defaults.quietThreshold);
        Double superRatingMin = optFiniteDouble(json, "superRatingMin", defaults.ratingFilter);
        Double fuelCost = optFiniteDouble(json, "fuelCostPerKmExactCents", defaults.minAmount);
        Double fixedCost = optFiniteDouble(json, "fixedCostPerKmExactCents", defaults.maxAmount);
        String profitMode = json.optString("overflyProfitMode", defaults.valueMode);
        String theme = json.optString("overflyTheme", defaults.theme);
        String layout = json.optString("overflyLayout", defaults.orientation);
        String criteriaVersion = json.optString("criteriaVersion", defaults.voicePack);
        int opacityPercent = json.optInt("overflyOpacityPercent", defaults.volumePercent);
        boolean saveScreenshots = json.optBoolean("saveOfferScreenshots", defaults.notificationsEnabled);
        boolean centerNotifications = json.optBoolean("centerNotifications", defaults.bubbleEnabled);
        boolean showRating = json.optBoolean("overflyShowRating", defaults.overlayEnabled);
        return new AlertSettings(criteriaMode, targetHourCents, attentionHourCents, targetKmCents,
            attentionKmCents, minPassengerRating, attentionPassengerRating, voiceAlerts, soundAlerts,
            soundProfile, superEnabled, superMultiplierPercent, superRatingMin, fuelCost, fixedCost,
            profitMode, theme, layout, criteriaVersion, opacityPercent, saveScreenshots,
            centerNotifications, showRating);
    }

    /**
     * Keeps a metadata file only while it is at most seven days old, fewer than 300 files are
     * kept, and the kept images total at most 100 MiB (104,857,600 bytes). Each metadata file is
     * deleted together with its image. Afterwards it removes temporary files, images without
     * metadata, and metadata without an image.
     */
    public static void pruneCaptures(File directory) {
        File[] metadata = directory.listFiles(new CaptureFileFilter(0));
        if (metadata != null && metadata.length > 0) {
            Arrays.sort(metadata, Comparator.comparingLong(new ModifiedTimeComparator()).reversed());
            long now = System.currentTimeMillis();
            int kept = 0;
            long keptBytes = 0L;
            for (File item : metadata) {
                File image = companionFile(item);
                boolean oldEnough = now - item.lastModified() <= MAX_CAPTURE_AGE_MS;
                boolean countAllowed = kept < MAX_CAPTURE_FILES;
                long nextBytes = keptBytes + (image.isFile() ? image.length() : 0L);
                boolean bytesAllowed = nextBytes <= MAX_CAPTURE_BYTES;
                if (!oldEnough || !countAllowed || !bytesAllowed) {
                    item.delete();
                    if (image.exists()) image.delete();
                } else {
                    kept += 1;
                    keptBytes = nextBytes;
                }
            }
        }

        File[] partial = directory.listFiles(new CaptureFileFilter(1));
        if (partial != null) for (File item : partial) item.delete();

        File[] images = directory.listFiles(new CaptureFileFilter(2));
        if (images != null) for (File image : images) {
            String name = image.getName();
            // Strips the last four characters, so "a.jpg" is checked against both "a.json" and
            // "a.jpg.json". Only an image with neither file beside it is deleted.
            File sibling = new File(directory, name.substring(0, name.length() - 4) + ".json");
            File alternative = new File(directory, name + ".json");
            if (!sibling.isFile() && !alternative.isFile()) image.delete();
        }

        File[] orphanMetadata = directory.listFiles(new CaptureFileFilter(3));
        if (orphanMetadata != null) for (File item : orphanMetadata) {
            if (!companionFile(item).isFile()) item.delete();
        }
    }

    public static JSONObject readJsonFile(File file) {
        if (file == null || !file.isFile()) return null;
        try {
            String text = new String(
                Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8
            );
            return new JSONObject(text);
        } catch (Exception ignored) {
            return null;
        }
    }

    public static File offerMetadataFile(File directory, String offerId) {
        return new File(directory, "offer-" + offerId + ".json");
    }

    /**
     * 8 to 128 characters from letters, digits, "_" and "-". This keeps path separators and dots
     * out of the file names built from the id.
     */
    public static boolean isValidOfferId(String value) {
        return value != null && value.matches("[A-Za-z0-9_-]{8,128}");
    }

    /**
     * Writes to a ".tmp" sibling and then moves it over the target. Readers see either the old
     * file or the whole new one. The finally block removes the temporary file if writing or moving
     * fails.
     */
    public static void writeJsonAtomically(File target, JSONObject json) throws IOException {
        File temporary = new File(target.getParentFile(), target.getName() + ".tmp");
        try (FileOutputStream output = new FileOutputStream(temporary)) {
            output.write(json.toString().getBytes(StandardCharsets.UTF_8));
            output.flush();
            Files.move(
                temporary.toPath(), target.toPath(),
                StandardCopyOption.REPLACE_EXISTING
            );
        } finally {
            if (temporary.exists()) temporary.delete();
        }
    }

    /**
     * Merges into any existing metadata. capturedAt keeps its first value. imageAvailable and
     * imageSavedToGallery can only go from false to true because they are ORed with the stored
     * values. Offer details are written only when createdNow is true. ownerScope and
     * offerLifecycleId are rewritten on every call.
     */
    public static void writeCaptureMetadata(
        File metadataFile,
        OfferData offer,
        String offerId,
        String accountHash,
        long capturedAt,
        boolean imageAvailable,
        boolean savedToGallery,
        boolean createdNow
    ) throws IOException {
        JSONObject metadata = readJsonFile(metadataFile);
        if (metadata == null) metadata = new JSONObject();
        try {
            if (!metadata.has("capturedAt")) {
                metadata.put("capturedAt", capturedAt);
            }
            metadata.put("ownerScope", accountHash);
            metadata.put("offerLifecycleId", offerId);
            metadata.put("imageAvailable", imageAvailable
                || metadata.optBoolean("imageAvailable", false));
            metadata.put("imageSavedToGallery", savedToGallery
                || metadata.optBoolean("imageSavedToGallery", false));
            if (createdNow) {
                metadata.put("fingerprint", OfferParser.computeOfferKey(offer));
                metadata.put("platform", offer.platform == null ? "Outra" : offer.platform);
                if (offer.valueCents != null) metadata.put("valueCents", offer.valueCents);
                if (offer.totalDistanceKm() != null) {
                    metadata.put("distanceKm", offer.totalDistanceKm());
                }
                if (offer.totalDurationMinutes() != null) {
                    metadata.put("durationMinutes", offer.totalDurationMinutes());
                }
                if (offer.rating != null) metadata.put("rating", offer.rating);
                if (offer.origin != null) metadata.put("pickupAddress", offer.origin);
                if (offer.destination != null) {
                    metadata.put("destinationAddress", offer.destination);
                }
            }
        } catch (JSONException error) {
            // Wrapped as IOException so that saveCapture's handler also covers metadata failures.
            throw new IOException("Falha ao criar metadados da oferta", error);
        }
        writeJsonAtomically(metadataFile, metadata);
    }

    /**
     * Scales to at most 420 px wide and encodes as JPEG at quality 68. Example: 1080x2400 becomes
     * 420 x round(2400 * 420/1080) = 420x933. Returns "" when decoding, compressing or writing
     * fails, and callers test for that. Both bitmaps are recycled before returning.
     */
    public static String loadImageDataUrl(File file) {
        Bitmap original = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (original == null) return "";
        Bitmap source = original;
        if (original.getWidth() > CARD_PREVIEW_WIDTH_PX) {
            int height = Math.max(
                1,
                Math.round(
                    original.getHeight() * (CARD_PREVIEW_WIDTH_PX / (float) original.getWidth())
                )
            );
            source = Bitmap.createScaledBitmap(
                original, CARD_PREVIEW_WIDTH_PX, height, true
            );
        }
        try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            if (!source.compress(
                Bitmap.CompressFormat.JPEG, CARD_PREVIEW_QUALITY, output
            )) {
                return "";
            }
            String encoded = Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP);
            return "data:image/jpeg;base64," + encoded;
        } catch (IOException ignored) {
            return "";
        } finally {
            if (source != original && !source.isRecycled()) source.recycle();
            if (!original.isRecycled()) original.recycle();
        }
    }

    public synchronized JSONObject updateAlertToggles(boolean addressAlerts, boolean marketAlerts) {
        TrackingState state = loadRiskState();
        state.active = addressAlerts;
        state.paused = marketAlerts;
        saveRiskState(state);
        return describeRiskState(state);
    }

    /**
     * Returns an empty array when there is no active account or the stored JSON is unreadable.
     */
    public synchronized JSONArray loadRecentOffers() {
        SharedPreferences preferences = alertsPreferences();
        if (preferences == null) return new JSONArray();
        try {
            return new JSONArray(preferences.getString("items", "[]"));
        } catch (JSONException ignored) {
            return new JSONArray();
        }
    }

    /**
     * Stored flags are reported unchanged. The effective flags are also false whenever tools are
     * disabled.
     */
    public JSONObject describeRiskState(TrackingState state) {
        JSONObject json = riskStateToJson(state);
        boolean toolsEnabled = CopilotGeo.isToolsEnabled(context);
        try {
            json.put("toolsEnabled", toolsEnabled);
            json.put("effectiveAddressAlertsEnabled", toolsEnabled && state.active);
            json.put("effectiveMarketAlertsEnabled", toolsEnabled && state.paused);
            json.put("effectiveStopAlertsEnabled", toolsEnabled && state.pendingStop);
            return json;
        } catch (JSONException error) {
            throw new IllegalStateException(error);
        }
    }

    /**
     * Validation order: category, then length, then duplicates, then the 100-rule limit.
     * Whitespace is collapsed, so "  feira   livre " becomes "feira livre". Raw text needs at
     * least 2 characters and normalized text at least 3, with at most 80 raw. An id that matches
     * no rule creates a new "risk-" + UUID rule.
     */
    public synchronized JSONObject saveRiskRule(String ruleId, String category, String text) {
        String validCategory = "";
        String normalizedCategory = category == null ? "" : category.trim().toLowerCase(Locale.ROOT);
        if ("pickup".equals(normalizedCategory) || "destination".equals(normalizedCategory)
            || "market".equals(normalizedCategory)) {
            validCategory = normalizedCategory;
        }
        String term = text == null ? "" : text.trim().replaceAll("\\s+", " ");
        String normalizedTerm = CommunityHelper.normalizeAddress(term);
        if (validCategory.isEmpty()) {
            throw new IllegalArgumentException("Escolha uma categoria para a regra.");
        }
        if (term.length() < 2 || normalizedTerm.length() < 3) {
            throw new IllegalArgumentException("Informe uma palavra ou expressão com pelo menos 3 caracteres úteis.");
        }
        if (term.length() > 80) {
            throw new IllegalArgumentException("A regra pode ter no máximo 80 caracteres.");
        }
        TrackingState state = loadRiskState();
        String id = ruleId == null ? "" : ruleId.trim();
        int index = -1;
        CopilotSnippet existing = null;
        for (int i = 0; i < state.notifications.size(); i++) {
            CopilotSnippet candidate = state.notifications.get(i);
            if (candidate.id.equals(id)) {
                existing = candidate;
                index = i;
                break;
            }
        }
        // Duplicates are compared on normalized text within the same category. The rule being
        // edited is excluded so saving it unchanged succeeds.
        for (CopilotSnippet rule : state.notifications) {
            if (!rule.id.equals(id) && rule.category.equals(validCategory)
                && CommunityHelper.normalizeAddress(rule.text).equals(normalizedTerm)) {
                throw new IllegalArgumentException("Essa regra já está cadastrada nesta categoria.");
            }
        }
        // The limit applies only to new rules. Editing at 100 rules still works.
        if (existing == null && state.notifications.size() >= MAX_RISK_RULES) {
            throw new IllegalArgumentException("O limite local de 100 regras foi atingido.");
        }
        String newId = existing == null ? "risk-" + UUID.randomUUID() : existing.id;
        // An unchanged default rule keeps its built-in flag.
        boolean builtIn = existing != null && existing.builtIn
            && existing.category.equals(validCategory) && existing.text.equals(term);
        CopilotSnippet updated = new CopilotSnippet(newId, validCategory, term, builtIn);
        if (index >= 0) {
            state.notifications.set(index, updated);
        } else {
            state.notifications.add(updated);
        }
        // Saving a rule under a disabled default id re-enables that id.
        state.keys.remove(newId);
        saveRiskState(state);
        return riskStateToJson(state);
    }

    public void saveRiskState(TrackingState state) {
        Context context = this.context;
        SharedPreferences preferences = AccountContext.hasActiveAccount(context)
            ? context.getSharedPreferences(
                AccountContext.getScopedPrefsName(context, "obrevex_risk_addresses"),
                Context.MODE_PRIVATE
            )
            : null;
        if (preferences == null) return;
        preferences.edit().putString("state", riskStateToJson(state).toString()).apply();
    }

    public boolean saveToolToggles(boolean saveScreenshots, boolean centerNotifications, String accountHash) {
        synchronized (configLock) {
            if (!AccountContext.isValidHash(accountHash)
                || !accountHash.equals(AccountContext.getActiveAccountHash(context))) {
                return false;
            }
            SharedPreferences preferences = AccountContext.hasActiveAccount(context)
                ? context.getSharedPreferences(
                    AccountContext.getScopedPrefsName(context, "obrevex_copilot_config"),
                    Context.MODE_PRIVATE
                )
                : null;
            // The revision bump makes a pending remote sync discard its copy, so these toggles are
            // not lost behind a stale remote config. The account is rechecked after commit() in
            // case it switched during the write.
            return preferences != null && preferences.edit()
                .putBoolean(PREF_TOOL_ENABLED_PREFIX + TOOL_SAVE_OFFER_SCREENSHOTS, saveScreenshots)
                .putBoolean(PREF_TOOL_ENABLED_PREFIX + TOOL_CENTER_NOTIFICATIONS, centerNotifications)
                .putLong("revision", preferences.getLong("revision", 0L) + 1L)
                .commit()
                && accountHash.equals(AccountContext.getActiveAccountHash(context));
        }
    }

    public synchronized void clearRecentOffers() {
        SharedPreferences preferences = alertsPreferences();
        if (preferences != null) {
            preferences.edit().remove("items").apply();
        }
    }

    public synchronized JSONObject clearRiskRules() {
        TrackingState state = loadRiskState();
        state.notifications.clear();
        // These ids must match the ones addDefaultMarketRules builds. Otherwise the cleared
        // defaults reappear on the next load.
        for (int index = 0; index < 6; index++) {
            state.keys.add("market-default-" + index);
        }
        saveRiskState(state);
        return riskStateToJson(state);
    }

    public synchronized boolean deleteRiskRule(String ruleId) {
        String id = ruleId == null ? "" : ruleId.trim();
        TrackingState state = loadRiskState();
        Iterator<CopilotSnippet> iterator = state.notifications.iterator();
        boolean removed = false;
        while (iterator.hasNext()) {
            if (iterator.next().id.equals(id)) {
                iterator.remove();
                removed = true;
                break;
            }
        }
        // A removed default rule stays disabled so it is not re-added.
        if (removed && id != null && id.startsWith("market-default-")) {
            try {
                // "market-default-" is 15 characters, so "market-default-3" yields 3. Only indices
                // 0 to 5 are recorded as disabled.
                int index = Integer.parseInt(id.substring(15));
                if (index >= 0 && index < 6) {
                    state.keys.add(id);
                }
            } catch (NumberFormatException ignored) {
            }
        }
        if (removed) {
            saveRiskState(state);
        }
        return removed;
    }

    /**
     * Returns null for an invalid hash. Otherwise the directory is
     * files/offer-evidence/accounts/<hash>.
     */
    public File accountEvidenceDir(String accountHash) {
        if (!AccountContext.isValidHash(accountHash)) return null;
        return new File(new File(context.getFilesDir(), "offer-evidence/accounts"), accountHash);
    }

    public boolean isCurrentAccount(String accountHash) {
        return AccountContext.isValidHash(accountHash)
            && accountHash.equals(AccountContext.getActiveAccountHash(context));
    }

    /**
     * Prunes first so expired captures are never listed. Results are newest first, at most 80.
     * Metadata whose ownerScope is not the active account is skipped.
     */
    public JSONArray listCaptures() {
        JSONArray result = new JSONArray();
        synchronized (evidenceLock) {
            String owner = AccountContext.getActiveAccountHash(context);
            File directory = accountEvidenceDir(owner);
            if (directory == null) return result;
            pruneCaptures(directory);
            File[] images = directory.listFiles(new CaptureFileFilter(4));
            if (images == null || images.length == 0) return result;
            Arrays.sort(
                images,
                Comparator.comparingLong(new ModifiedTimeComparator()).reversed()
            );
            for (File current : images) {
                if (result.length() >= 80) break;
                JSONObject metadata = readJsonFile(current);
                if (metadata == null
                    || !owner.equals(metadata.optString("ownerScope"))) {
                    continue;
                }
                try {
                    File image = companionFile(current);
                    String file = current.getName();
                    if (file.endsWith(".json")) {
                        file = file.substring(0, file.length() - 5);
                    }
                    metadata.put("id", file);
                    if (!metadata.has("capturedAt")) {
                        metadata.put("capturedAt", current.lastModified());
                    }
                    metadata.put("mimeType", "image/jpeg");
                    metadata.put("imageSavedToGallery", metadata.optBoolean(
                        "imageSavedToGallery", false
                    ));
                    // When the image exists but cannot be encoded, imageAvailable keeps whatever
                    // the metadata already holds.
                    if (image.isFile() && image.length() > 0) {
                        String dataUrl = loadImageDataUrl(image);
                        if (!dataUrl.isEmpty()) {
                            metadata.put("imageAvailable", true);
                            metadata.put("imageData", dataUrl);
                        }
                    } else {
                        metadata.put("imageAvailable", false);
                    }
                    result.put(metadata);
                } catch (JSONException ignored) {
                }
            }
        }
        return result;
    }

    public SharedPreferences alertsPreferences() {
        if (!AccountContext.hasActiveAccount(context)) return null;
        return context.getSharedPreferences(
            AccountContext.getScopedPrefsName(context, "obrevex_copilot_alerts"),
            Context.MODE_PRIVATE
        );
    }

    public AppearanceModel resolveCardAppearance(AlertSettings settings) {
        // Default metric bits: 1 and 2 always, 4 with rating, 8 or 16 by profit mode.
        int defaults = (settings.overlayEnabled ? 4 : 0) | 3;
        String valueMode = settings.valueMode;
        defaults |= "amount".equals(valueMode) ? 8 : "percent".equals(valueMode) ? 16 : 0;
        String activeHash = AccountContext.getActiveAccountHash(context);
        if (!AccountContext.isValidHash(activeHash)) {
            return new AppearanceModel(defaults, CARD_STYLE_CLASSIC);
        }
        SharedPreferences scoped = context.getSharedPreferences(
            AccountContext.scopedKey(STORE_CARD_APPEARANCE, activeHash),
            Context.MODE_PRIVATE
        );
        String style = scoped.getString("model", CARD_STYLE_CLASSIC);
        int metrics = scoped.getInt("metrics", defaults);
        // Stored values that fail validation fall back to the defaults and the classic style as a
        // pair, never mixed.
        if (!isValidCardAppearance(metrics, style)) {
            return new AppearanceModel(defaults, CARD_STYLE_CLASSIC);
        }
        return new AppearanceModel(metrics, style);
    }

    /**
     * Values stored beside the config JSON override it. card_show_rating defaults to true. Tool
     * flags are copied only when stored, so otherwise the JSON value stands. Any exception returns
     * the defaults, and only the exception class is logged.
     */
    public AlertSettings loadOverflyConfig() {
        AlertSettings empty = AlertSettings.defaultSettings();
        Context context = this.context;
        SharedPreferences preferences = AccountContext.hasActiveAccount(context)
            ? context.getSharedPreferences(
                AccountContext.getScopedPrefsName(context, "obrevex_copilot_config"),
                Context.MODE_PRIVATE
            )
            : null;
        if (preferences == null) return empty;
        String localConfig = preferences.getString("config", "");

        try {
            JSONObject json = localConfig == null || localConfig.trim().isEmpty()
                ? new JSONObject() : new JSONObject(localConfig);
            json.put("overflyShowRating", preferences.getBoolean("card_show_rating", true));
            String[] toolKeys = {TOOL_SAVE_OFFER_SCREENSHOTS, TOOL_CENTER_NOTIFICATIONS};
            for (String key : toolKeys) {
                if (preferences.contains(PREF_TOOL_ENABLED_PREFIX + key)) {
                    json.put(
                        key,
                        preferences.getBoolean(PREF_TOOL_ENABLED_PREFIX + key, true)
                    );
                }
            }
            // Cost fields are cleared until the account has configured its costs.
            if (!AccountContext.hasActiveAccount(context)
                || !context.getSharedPreferences(
                    AccountContext.scopedKey("module_runtime_v1", AccountContext.getActiveAccountHash(context)),
                    Context.MODE_PRIVATE
                ).getBoolean("costsConfigured", false)) {
                // Null cost fields make optFiniteDouble return the defaults' cost values.
                json.put("fuelCostPerKmExactCents", JSONObject.NULL);
                json.put("fixedCostPerKmExactCents", JSONObject.NULL);
            }
            if (!CopilotGeo.isToolsEnabled(context)) {
                json.put(TOOL_SAVE_OFFER_SCREENSHOTS, false);
                json.put(TOOL_CENTER_NOTIFICATIONS, false);
            }
            return parseOverflyConfig(json, empty);
        } catch (Exception ignored) {
            Log.w(LOG_TAG, "Configuração local inválida: "
                + ignored.getClass().getSimpleName());
            return empty;
        }
    }

    public synchronized ScanConfig loadRiskAlertSnapshot() {
        TrackingState state = loadRiskState();
        boolean toolsEnabled = CopilotGeo.isToolsEnabled(context);
        return new ScanConfig(toolsEnabled && state.active, toolsEnabled && state.paused,
            state.notifications, toolsEnabled && state.pendingStop);
    }

    /**
     * Without an active account, returns the defaults without saving them. An empty store is
     * seeded with the defaults and saved. Unparseable JSON is replaced by a fresh state and saved.
     * Rules with an unknown category, or with normalized text under three characters, are dropped
     * on load.
     */
    public TrackingState loadRiskState() {
        TrackingState state = new TrackingState();
        Context context = this.context;
        SharedPreferences preferences = AccountContext.hasActiveAccount(context)
            ? context.getSharedPreferences(
                AccountContext.getScopedPrefsName(context, "obrevex_risk_addresses"),
                Context.MODE_PRIVATE
            )
            : null;
        if (preferences == null) {
            addDefaultMarketRules(state);
            return state;
        }
        String stored = preferences.getString("state", "");
        if (stored.isEmpty()) {
            addDefaultMarketRules(state);
            saveRiskState(state);
            return state;
        }
        boolean needsSave = false;
        try {
            JSONObject json = new JSONObject(stored);
            state.active = json.optBoolean("addressAlertsEnabled", false);
            state.paused = json.optBoolean("marketAlertsEnabled", false);
            state.pendingStop = json.optBoolean("stopAlertsEnabled", false);
            JSONArray disabledIds = json.optJSONArray("disabledDefaultIds");
            if (disabledIds != null) {
                for (int i = 0; i < disabledIds.length(); i++) {
                    String id = disabledIds.optString(i, "").trim();
                    if (!id.isEmpty()) {
                        state.keys.add(id);
                    }
                }
            }
            JSONArray rules = json.optJSONArray("rules");
            if (rules != null) {
                for (int i = 0; i < rules.length(); i++) {
                    CopilotSnippet rule = CopilotSnippet.fromJson(rules.optJSONObject(i));
                    if (rule != null) {
                        String category = rule.category;
                        if (("pickup".equals(category) || "destination".equals(category)
                            || "market".equals(category))
                            && CommunityHelper.normalizeAddress(rule.text).length() >= 3) {
                            state.notifications.add(rule);
                        }
                    }
                }
            }
            // A state stored before defaultMarketTermsVersion existed is saved again so the
            // version field gets written.
            if (json.optInt("defaultMarketTermsVersion", 0) < 1) {
                needsSave = true;
            }
        } catch (JSONException ignored) {
            state = new TrackingState();
            needsSave = true;
        }
        int sizeBefore = state.notifications.size();
        addDefaultMarketRules(state);
        // Saves only when something changed, including when a default rule was added back.
        if (needsSave || sizeBefore != state.notifications.size()) {
            saveRiskState(state);
        }
        return state;
    }

    /**
     * Stores only a positive value with at least one of hour rate, km rate or rating. The new item
     * goes first, followed by up to 39 previous items, for at most 40.
     */
    public synchronized void recordRecentOffer(MetricData decision) {
        if (decision == null) return;
        Integer valueCents = decision.level;
        if (valueCents == null || valueCents.intValue() <= 0
            || (decision.count == null && decision.total == null && decision.ratio == null)) {
            return;
        }
        SharedPreferences preferences = alertsPreferences();
        if (preferences == null) return;
        JSONArray previous = loadRecentOffers();
        JSONArray updated = new JSONArray();
        try {
            JSONObject item = new JSONObject();
            item.put("id", String.valueOf(System.currentTimeMillis()));
            item.put("createdAt", System.currentTimeMillis());
            item.put("decisionStatus", decision.status);
            item.put("decisionLabel", decision.detail);
            Object value = decision.level;
            item.put("valueCents", value == null ? JSONObject.NULL : value);
            Object hourRate = decision.count;
            item.put("hourRateCents", hourRate == null ? JSONObject.NULL : hourRate);
            Object kmRate = decision.total;
            item.put("kmRateCents", kmRate == null ? JSONObject.NULL : kmRate);
            Object rating = decision.ratio;
            item.put("rating", rating == null ? JSONObject.NULL : rating);
            updated.put(item);
            for (int i = 0; i < previous.length() && updated.length() < ALERT_HISTORY_LIMIT; i++) {
                updated.put(previous.getJSONObject(i));
            }
            preferences.edit().putString("items", updated.toString()).apply();
        } catch (JSONException ignored) {
        }
    }

    /**
     * The revision is read under configLock, but the network request runs outside the lock so it
     * does not block local saves. applyRemoteConfig then compares revisions to decide whether the
     * fetched copy may still be written. Any failure, including network errors, keeps the local
     * config and returns false.
     */
    public boolean syncRemoteConfig() {
        try {
            String accountHash = AccountContext.getActiveAccountHash(context);
            if (!AccountContext.isValidHash(accountHash)) return false;
            SharedPreferences preferences = context.getSharedPreferences(
                AccountContext.scopedKey("obrevex_copilot_config", accountHash),
                Context.MODE_PRIVATE
            );
            long revision;
            synchronized (configLock) {
                if (!accountHash.equals(AccountContext.getActiveAccountHash(context))) {
                    return false;
                }
                revision = preferences.getLong("revision", 0L);
            }
            JSONObject config = new ApiClient(context, accountHash)
                .request("/api/copilot/config", "GET", null)
                .optJSONObject("config");
            if (config == null) return false;
            return applyRemoteConfig(config, accountHash, revision);
        } catch (Exception error) {
            Log.i(LOG_TAG, "Configuração local mantida: "
                + error.getClass().getSimpleName());
            return false;
        }
    }

    /**
     * Re-enables every default and adds back any missing ones. User rules are left in place.
     */
    public synchronized JSONObject restoreDefaultRiskRules() {
        TrackingState state = loadRiskState();
        state.keys.clear();
        addDefaultMarketRules(state);
        saveRiskState(state);
        return riskStateToJson(state);
    }

    /**
     * Runs under evidenceLock so capture writes and pruning do not overlap with listCaptures. An
     * existing non-empty image is never rewritten, and the gallery copy is attempted only until
     * one succeeds. The return value is whether the image file exists after this call.
     */
    public boolean saveCapture(Bitmap bitmap, OfferData offer, String offerId, String ownerHash) {
        synchronized (evidenceLock) {
            if (!new OverflyStore(context, 0).loadOverflyConfig().notificationsEnabled) return false;
            if (offer == null || offer.valueCents == null || offer.valueCents <= 0
                || !isValidOfferId(offerId)
                || bitmap.isRecycled() || !isCurrentAccount(ownerHash)) {
                return false;
            }

            File directory = accountEvidenceDir(ownerHash);
            if (directory == null || (!directory.exists() && !directory.mkdirs())) {
                return false;
            }

            long now = System.currentTimeMillis();
            File metadataFile = offerMetadataFile(directory, offerId);
            JSONObject existingMetadata = readJsonFile(metadataFile);
            long capturedAt = existingMetadata == null
                ? now : existingMetadata.optLong("capturedAt", now);
            boolean savedToGallery = existingMetadata != null
                && existingMetadata.optBoolean("imageSavedToGallery", false);
            Bitmap source = bitmap;
            if (source.getWidth() > MAX_CAPTURE_WIDTH_PX) {
                // Keeps the aspect ratio at 1080 px wide. Example: 1440x3200 becomes 1080 x
                // round(3200 * 0.75) = 1080x2400. The floor of 1 stops a very wide, short bitmap
                // from rounding to zero height.
                int height = Math.max(1, Math.round(
                    source.getHeight() * (MAX_CAPTURE_WIDTH_PX / (float) source.getWidth())
                ));
                source = Bitmap.createScaledBitmap(bitmap, MAX_CAPTURE_WIDTH_PX, height, true);
            }

            boolean imageAvailable = false;
            try {
                File destination = companionFile(metadataFile);
                if (!destination.isFile() || destination.length() <= 0) {
                    File temporary = new File(directory, destination.getName() + ".tmp");
                    try (FileOutputStream output = new FileOutputStream(temporary)) {
                        if (!source.compress(Bitmap.CompressFormat.JPEG, CAPTURE_QUALITY, output)) {
                            throw new IOException("Falha ao comprimir captura");
                        }
                        output.flush();
                        Files.move(
                            temporary.toPath(), destination.toPath(),
                            StandardCopyOption.REPLACE_EXISTING
                        );
                    } finally {
                        if (temporary.exists()) temporary.delete();
                    }
                }
                imageAvailable = destination.isFile() && destination.length() > 0;
                if (imageAvailable && !savedToGallery) {
                    savedToGallery = saveToGallery(source, offer, offerId);
                }
                writeCaptureMetadata(
                    metadataFile, offer, offerId, ownerHash, capturedAt,
                    imageAvailable, savedToGallery, existingMetadata == null
                );
            } catch (IOException | RuntimeException error) {
                Log.w(LOG_TAG, "Não foi possível salvar a captura local da oferta: "
                    + error.getClass().getSimpleName());
                imageAvailable = false;
            } finally {
                // Only the scaled copy is recycled. The caller's bitmap is never recycled here.
                if (source != bitmap && !source.isRecycled()) source.recycle();
            }
            pruneCaptures(directory);
            return imageAvailable;
        }
    }

    public boolean saveLocalConfig(String accountHash, JSONObject config) {
        if (!AccountContext.isValidHash(accountHash)
            || !accountHash.equals(AccountContext.getActiveAccountHash(context))) {
            return false;
        }
        synchronized (configLock) {
            SharedPreferences preferences = context.getSharedPreferences(
                AccountContext.scopedKey("obrevex_copilot_config", accountHash),
                Context.MODE_PRIVATE
            );
            if (!accountHash.equals(AccountContext.getActiveAccountHash(context))) {
                return false;
            }
            // Every local save bumps the revision. An in-flight syncRemoteConfig sees the mismatch
            // and discards its remote copy. Example: the sync read 5, this save writes 6, and
            // applyRemoteConfig(…, 5) then refuses to overwrite.
            long revision = preferences.getLong("revision", 0L) + 1L;
            return preferences.edit().putString("config", config.toString()).putLong("revision", revision).commit()
                && accountHash.equals(AccountContext.getActiveAccountHash(context));
        }
    }

    /**
     * Settles a remote config against local edits. expectedRevision is the revision read before
     * the network request. If it no longer matches, a local save happened meanwhile, so the remote
     * copy is dropped and the result only reports whether a local config exists. A matching write
     * bumps the revision again, so any older pending sync also loses.
     */
    public boolean applyRemoteConfig(JSONObject config, String accountHash, long expectedRevision) {
        if (!AccountContext.isValidHash(accountHash)) return false;
        synchronized (configLock) {
            if (!accountHash.equals(AccountContext.getActiveAccountHash(context))) {
                return false;
            }
            SharedPreferences preferences = context.getSharedPreferences(
                AccountContext.scopedKey("obrevex_copilot_config", accountHash),
                Context.MODE_PRIVATE
            );
            long revision = preferences.getLong("revision", 0L);
            // A local change since the request was made wins over the remote copy.
            if (revision != expectedRevision) {
                return preferences.contains("config");
            }
            // commit() is synchronous, so the result reflects the actual write. The account is
            // checked again afterwards because the active account may have changed while the write
            // ran.
            return preferences.edit().putString("config", config.toString()).putLong("revision", revision + 1L)
                .commit() && accountHash.equals(AccountContext.getActiveAccountHash(context));
        }
    }

    /**
     * Requires API 29, where RELATIVE_PATH and IS_PENDING exist. The entry is inserted as pending,
     * written, and then published by setting IS_PENDING to 0. On any failure the inserted row is
     * deleted so no empty gallery entry remains.
     */
    public boolean saveToGallery(Bitmap bitmap, OfferData offer, String offerId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return false;
        Uri item = null;
        try {
            String platform = offer.platform == null
                ? "Outra" : offer.platform;
            // Trims the name, then replaces every character outside letters, digits, "_" and "-",
            // so "Moto Taxi" becomes "Moto-Taxi" in the display name.
            platform = platform.trim().replaceAll("[^A-Za-z0-9_-]", "-");
            String name = "ObreVex_" + platform + "_" + offerId + ".jpg";
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            values.put(
                MediaStore.MediaColumns.RELATIVE_PATH,
                Environment.DIRECTORY_PICTURES + File.separator + "ObreVex"
            );
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            item = context.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
            );
            if (item == null) return false;
            try (OutputStream output = context.getContentResolver().openOutputStream(item, "w")) {
                if (output == null
                    || !bitmap.compress(Bitmap.CompressFormat.JPEG, CAPTURE_GALLERY_QUALITY, output)) {
                    throw new IOException("Falha ao salvar na galeria");
                }
                output.flush();
            }
            ContentValues publish = new ContentValues();
            publish.put(MediaStore.MediaColumns.IS_PENDING, 0);
            if (context.getContentResolver().update(item, publish, null, null) <= 0) {
                throw new IOException("Falha ao publicar a imagem na galeria");
            }
            return true;
        } catch (IOException | RuntimeException error) {
            if (item != null) {
                try { context.getContentResolver().delete(item, null, null); }
                catch (RuntimeException ignored) { }
            }
            Log.w(LOG_TAG, "Não foi possível salvar a captura na galeria: "
                + error.getClass().getSimpleName());
            return false;
        }
    }

    private static final String TOOL_SAVE_OFFER_SCREENSHOTS =
        "saveOfferScreenshots";
    private static final String TOOL_CENTER_NOTIFICATIONS =
        "centerNotifications";
    private static final String PREF_TOOL_ENABLED_PREFIX = "tool_";
}
