/*
 * Talks to the server over HTTP and loads a bundled seed of community cells. All HTTP traffic goes
 * through request, which checks the base URL and cookie, sends JSON with the cookie and an
 * optional bearer token, stores cookies from a successful auth refresh, and turns non-2xx replies
 * into exceptions (RecordingException for 401). evaluate and reportRide build their bodies from
 * OfferData and call request; evaluate also maps the reply into MetricData. loadSeed fills the
 * shared seedCells map under the class lock, and getSeedCellIds and withSeedCells load it before
 * reading.
 */
package app.overlay;

import android.content.Context;
import android.os.SystemClock;
import android.webkit.CookieManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommunityApi {
    /**
     * Null until loadSeed succeeds, then an unmodifiable, id-sorted map from cell id to its seed
     * row; it stays null after a failed load, so the next call tries again.
     */
    public static Map seedCells;

    /**
     * Builds a new object in which every seed id maps to a default entry (level 2, zero
     * contributors), then copies every entry of cells over it. For example, seed {A, B} and cells
     * {B, C} give A default, B and C from cells. A seed load failure surfaces as
     * IllegalStateException.
     */
    public static JSONObject withSeedCells(Context context, JSONObject cells) throws JSONException {
        JSONObject merged = new JSONObject();
        Iterator it = getSeedCellIds(context).iterator();
        while (it.hasNext()) {
            merged.put((String) it.next(), new JSONObject().put("level", 2).put("contributors", 0));
        }
        Iterator keys = cells.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            merged.put(key, cells.get(key));
        }
        return merged;
    }

    /**
     * Posts the offer without the extra fields toJson(true) adds and maps the reply; a reply
     * without an "evaluation" object is an IOException. Missing values fall back to defaults such
     * as "empty" statuses, label "—", card mode "both" and platform "RideGauge". Theme and alert
     * flags come from the top-level reply. Layout and criteria version prefer the top level and
     * fall back to the evaluation. Profit mode prefers the evaluation and falls back to the top
     * level.
     */
    public static MetricData evaluate(String baseUrl, String cookie, OfferData offerData) throws IOException, JSONException {
        JSONObject response = request(baseUrl, cookie, "/api/overfly/evaluate", "POST", offerData.toJson(false));
        JSONObject evaluation = response.optJSONObject("evaluation");
        if (evaluation == null) {
            throw new IOException("Resposta de avaliação inválida.");
        }
        JSONObject statuses = evaluation.optJSONObject("statuses");
        Integer valueCents = optInteger("valueCents", evaluation);
        Integer hourRateCents = optInteger("hourRateCents", evaluation);
        Integer kmRateCents = optInteger("kmRateCents", evaluation);
        // isNull is true for a missing key or a JSON null, so an absent rating becomes null
        // instead of the NaN optDouble would give.
        Double rating = evaluation.isNull("rating") ? null : Double.valueOf(evaluation.optDouble("rating"));
        String hourStatus = statuses == null ? "empty" : statuses.optString("hour", "empty");
        String kmStatus = statuses == null ? "empty" : statuses.optString("km", "empty");
        String ratingStatus = statuses == null ? "empty" : statuses.optString("rating", "empty");
        return new MetricData(valueCents, hourRateCents, kmRateCents, rating, hourStatus, kmStatus, ratingStatus, evaluation.optString("decisionStatus", "empty"), evaluation.optString("decisionLabel", "—"), evaluation.optString("cardMode", "both"), response.optBoolean("voiceAlerts", false), response.optBoolean("soundAlerts", false), response.optString("soundProfile", "bell"), evaluation.isNull("distanceKm") ? null : Double.valueOf(evaluation.optDouble("distanceKm")), optInteger("durationMinutes", evaluation), evaluation.optString("platform", "RideGauge"), optInteger("profitPercent", evaluation), optInteger("profitCents", evaluation), evaluation.optString("overflyProfitMode", response.optString("overflyProfitMode", "none")), response.optString("overflyTheme", "dark"), response.optString("overflyLayout", evaluation.optString("overflyLayout", "horizontal")), response.optString("criteriaVersion", evaluation.optString("criteriaVersion", "")));
    }

    /**
     * Returns a fresh copy of the ids, so callers may change it without touching the shared map;
     * any load error is wrapped in IllegalStateException.
     */
    public static TreeSet getSeedCellIds(Context context) {
        try {
            loadSeed(context);
            return new TreeSet(seedCells.keySet());
        } catch (Exception e) {
            throw new IllegalStateException("Não foi possível carregar a base inicial.", e);
        }
    }

    /**
     * Synchronized so two first callers cannot both decompress; after one success every later call
     * returns at the null check.
     */
    public static synchronized void loadSeed(Context context) throws IOException, JSONException {
        if (seedCells != null) {
            return;
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The asset is gzip-compressed and is read into memory in 8 KiB chunks before it is
        // parsed.
        GZIPInputStream input = new GZIPInputStream(context.getAssets().open("community/community-seed.bin"));
        try {
            byte[] chunk = new byte[8192];
            while (true) {
                int read = input.read(chunk);
                if (read != -1) {
                    buffer.write(chunk, 0, read);
                    // Refuse seeds larger than 1 MiB once decompressed.
                    if (buffer.size() > 1048576) {
                        throw new IOException("Base inicial inválida.");
                    }
                } else {
                    input.close();
                    JSONObject seed = new JSONObject(buffer.toString("UTF-8"));
                    JSONArray cells = seed.getJSONArray("cells");
                    // The seed must declare schema 1 and hold exactly 2620 rows; otherwise nothing
                    // is cached and IOException is thrown.
                    if (seed.getInt("schema") != 1 || cells.length() != 2620) {
                        throw new IOException("Base inicial incompleta.");
                    }
                    TreeMap map = new TreeMap();
                    for (int i = 0; i < cells.length(); i++) {
                        JSONArray cell = cells.getJSONArray(i);
                        // Each row is an array whose first element is the cell id; one invalid id
                        // rejects the whole seed, and a repeated id keeps its last row.
                        if (!CopilotGeo.isValidCellId(cell.getString(0))) {
                            throw new IOException("Hexágono inicial inválido.");
                        }
                        map.put(cell.getString(0), cell);
                    }
                    seedCells = Collections.unmodifiableMap(map);
                    return;
                }
            }
        } catch (Throwable error) {
            try {
                input.close();
            } catch (Throwable closeError) {
                error.addSuppressed(closeError);
            }
            throw error;
        }
    }

    /**
     * Maps the package's app name to a platform key. A name containing "uber" gives "uber", a name
     * exactly "99" gives "99", and a name containing "indrive" gives "indrive". Matching is
     * case-insensitive, so "Uber Driver" counts. Other names, unknown packages and a null context
     * are ignored. The stored value is elapsedRealtime, time since boot, so it is only comparable
     * within one boot.
     */
    public static void recordPlatformPresence(Context context, String packageName) {
        String appName = OfferParser.lookupAppName(packageName);
        if (appName == null) {
            return;
        }
        String lowerName = appName.toLowerCase(Locale.ROOT);
        String platform = lowerName.contains("uber") ? "uber" : "99".equals(lowerName) ? "99" : lowerName.contains("indrive") ? "indrive" : null;
        if (platform == null || context == null) {
            return;
        }
        context.getSharedPreferences("obrevex_platform_presence", 0).edit().putLong(platform, SystemClock.elapsedRealtime()).apply();
    }

    /**
     * Returns null for a missing key or a JSON null; otherwise optInt, which yields 0 when the
     * value cannot be read as a number.
     */
    public static Integer optInteger(String key, JSONObject object) {
        if (object.isNull(key)) {
            return null;
        }
        return Integer.valueOf(object.optInt(key));
    }

    /**
     * Copies every non-blank Set-Cookie header into the WebView cookie store for url, then flushes
     * so the cookies persist. The header name is compared case-insensitively, and the null key for
     * the status line is skipped. Runtime errors are swallowed so cookie handling never fails the
     * request.
     */
    public static void storeCookies(String url, HttpURLConnection connection) {
        try {
            Map<String, List<String>> headerFields = connection.getHeaderFields();
            if (headerFields == null) {
                return;
            }
            Iterator<Map.Entry<String, List<String>>> it = headerFields.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, List<String>> entry = it.next();
                String key = entry.getKey();
                if (key != null && "set-cookie".equalsIgnoreCase(key) && entry.getValue() != null) {
                    Iterator<String> values = entry.getValue().iterator();
                    while (values.hasNext()) {
                        String next = values.next();
                        if (next != null && !next.trim().isEmpty()) {
                            CookieManager.getInstance().setCookie(url, next);
                        }
                    }
                }
            }
            CookieManager.getInstance().flush();
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Reads the whole stream as UTF-8; readLine drops line breaks, so lines are joined with no
     * separator, which suits JSON. A null stream, as getErrorStream can return, gives "".
     */
    public static String readStream(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        while (true) {
            try {
                String line = bufferedReader.readLine();
                if (line != null) {
                    builder.append(line);
                } else {
                    bufferedReader.close();
                    return builder.toString();
                }
            } catch (Throwable error) {
                try {
                    bufferedReader.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
                throw error;
            }
        }
    }

    /**
     * Reports the ride with status "unknown" and source "overfly". The date key and HH:mm time are
     * stamped in São Paulo time, so shortly after midnight UTC the date key is still the previous
     * day there. A missing value is sent as 0 cents.
     */
    public static void reportRide(String baseUrl, String cookie, OfferData offerData) throws IOException, JSONException {
        JSONObject json = offerData.toJson(true);
        json.put("status", "unknown");
        json.put("source", "overfly");
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("America/Sao_Paulo"));
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
        timeFormat.setTimeZone(TimeZone.getTimeZone("America/Sao_Paulo"));
        json.put("dateKey", dateFormat.format(date));
        json.put("time", timeFormat.format(date));
        Integer valueCents = offerData.valueCents;
        json.put("valueCents", valueCents != null ? valueCents.intValue() : 0);
        request(baseUrl, cookie, "/api/rides", "POST", json);
    }

    public static JSONObject request(String baseUrl, String cookie, String path, String method, JSONObject body) throws IOException, JSONException {
        if (baseUrl.trim().isEmpty()) {
            throw new IOException("Servidor do RideGauge não encontrado.");
        }
        if (cookie == null || cookie.trim().isEmpty()) {
            throw new IOException("Sessão do RideGauge não conectada.");
        }
        if (path == null) {
            path = "/";
        }
        if (!path.startsWith("/")) {
            path = "/".concat(path);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(trimTrailingSlashes(baseUrl) + path).openConnection();
        try {
            connection.setRequestMethod(method);
            // Short timeouts, 2.5 s to connect and 3.5 s to read, so a slow server fails fast
            // instead of stalling the caller.
            connection.setConnectTimeout(2500);
            connection.setReadTimeout(3500);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Cookie", cookie.trim());
            // The Authorization header is added only when the cookie carries an
            // obrevex_access_token or session value.
            String token = extractToken(cookie);
            if (!token.isEmpty()) {
                connection.setRequestProperty("Authorization", "Bearer ".concat(token));
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
                OutputStream outputStream = connection.getOutputStream();
                try {
                    outputStream.write(bytes);
                    outputStream.close();
                } catch (Throwable error) {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Throwable closeError) {
                            error.addSuppressed(closeError);
                        }
                    }
                    throw error;
                }
            }
            int responseCode = connection.getResponseCode();
            // Cookies are stored only for a successful auth refresh, keyed to the full refresh
            // URL, so a renewed session reaches the WebView.
            if (responseCode >= 200 && responseCode < 300 && "/api/auth/refresh".equals(path)) {
                storeCookies(trimTrailingSlashes(baseUrl) + path, connection);
            }
            // Codes 400 and up carry their body on the error stream; reading the input stream
            // there would throw instead of giving the server's message.
            String responseBody = readStream(responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream());
            if (responseCode < 200 || responseCode >= 300) {
                // The message is chosen in order: the server's "message", then its "error", then
                // the default text for 401 or "Servidor respondeu N.". A non-JSON error body keeps
                // the default. A 401 is thrown as RecordingException so callers can refresh and
                // retry.
                String message = responseCode == 401 ? "Sessão expirada. Abra o RideGauge e entre novamente." : "Servidor respondeu " + responseCode + ".";
                try {
                    JSONObject errorJson = new JSONObject(responseBody);
                    String errorMessage = errorJson.optString("message", "").trim();
                    String errorCode = errorJson.optString("error", "").trim();
                    if (!errorMessage.isEmpty()) {
                        message = errorMessage;
                    } else if (!errorCode.isEmpty()) {
                        message = errorCode;
                    }
                } catch (JSONException ignored) {
                }
                if (responseCode == 401) {
                    throw new RecordingException(message);
                }
                throw new IOException(message);
            }
            // A 2xx reply must have a body that parses as a JSON object; a blank body is an
            // IOException and invalid JSON a JSONException.
            if (responseBody.trim().isEmpty()) {
                throw new IOException("Resposta vazia do RideGauge.");
            }
            return new JSONObject(responseBody);
        } finally {
            // The connection is released on every path, including the thrown errors above.
            connection.disconnect();
        }
    }

    /**
     * The first cookie named obrevex_access_token or session wins, and its value is URL-decoded.
     * For example, "a=1; session=x%20y" gives "x y". An empty value returns "" without checking
     * later cookies.
     */
    public static String extractToken(String cookie) {
        if (cookie != null && !cookie.trim().isEmpty()) {
            for (String part : cookie.split(";")) {
                // 61 is '='; a part must have a non-empty name before it, and a decode failure
                // keeps the raw trimmed value.
                int separator = part.indexOf(61);
                if (separator > 0) {
                    String name = part.substring(0, separator).trim();
                    if ("obrevex_access_token".equals(name) || "session".equals(name)) {
                        String value = part.substring(separator + 1).trim();
                        if (value.isEmpty()) {
                            return "";
                        }
                        try {
                            value = URLDecoder.decode(value, StandardCharsets.UTF_8.name()).trim();
                        } catch (IllegalArgumentException | IOException ignored) {
                        }
                        return value;
                    }
                }
            }
        }
        return "";
    }

    public static String trimTrailingSlashes(String url) {
        String trimmed = url.trim();
        while (trimmed.endsWith("/") && trimmed.length() > 0) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed;
    }
}
