/*
 * Keeps community reports per account in shared preferences and schedules their refresh.
 * loadRecentCells merges the stored cells with reports this device submitted. refreshRegions
 * throttles and de-duplicates syncs, then hands the work to a single-thread executor as a
 * BackgroundTask. requestWithRefresh makes one API call with a single token refresh and retry on
 * 401, and checks that the active account has not changed after each call. describeStatus and
 * isRecentlyChecked turn the stored checkedAt time into UI state.
 */
package app.overlay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import api.ApiClient;
import app.tasks2.BackgroundTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommunityReports {
    private static final String PREFS_NAME = "area_community_v1";
    /**
     * Minimum gap of 15 minutes between two refresh attempts unless the refresh is forced.
     */
    private static final long REFRESH_INTERVAL_MS = 15L * 60L * 1000L;
    /**
     * 48 hours: how long a sync counts as recent and how long a submitted report can override a
     * stored cell.
     */
    private static final long RECENT_WINDOW_MS = 48L * 60L * 60L * 1000L;
    /**
     * Account hashes whose sync is queued or running, guarded by locking the set itself; an entry
     * blocks a second sync for that account.
     */
    public static final HashSet runningSyncs = new HashSet();
    /**
     * One thread, so queued syncs run one at a time in submission order.
     */
    public static final ExecutorService executor =
            Executors.newSingleThreadExecutor();
    public static final Handler mainHandler =
            new Handler(Looper.getMainLooper());

    /**
     * Stored cells are used only when community reports are enabled and the last check is within
     * 48 h; otherwise the result starts empty. The device's own submitted reports are merged in
     * either way. A JSON error returns whatever was built up to that point.
     */
    public static JSONObject loadRecentCells(Context context) {
        JSONObject cells = new JSONObject();
        try {
            if (CommunityHelper.isCommunityEnabled(context) && isRecentlyChecked(context)) {
                cells = new JSONObject(context.getSharedPreferences(
                        AccountContext.scopedKey(PREFS_NAME, AccountContext.getActiveAccountHash(context)), 0)
                        .getString("cells", "{}"));
            }
            JSONObject submitted = new JSONObject(context.getSharedPreferences(
                    AccountContext.scopedKey(PREFS_NAME, AccountContext.getActiveAccountHash(context)), 0)
                    .getString("submitted", "{}"));
            Iterator<String> iterator = submitted.keys();
            // A submitted report replaces the stored cell while it is recent and newer than the stored evaluation.
            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONObject value = submitted.getJSONObject(key);
                JSONObject current = cells.optJSONObject(key);
                String currentEvaluatedAt = current == null ? "" : current.optString("evaluated_at", "");
                // optString turns a JSON null into the text "null", which is treated as no stored
                // evaluation time.
                if (currentEvaluatedAt.equals("null")) {
                    currentEvaluatedAt = "";
                }
                String submittedEvaluatedAt = value.optString("evaluated_at");
                long submittedTime = 0L;
                try {
                    // Unparseable times count as 0. A submitted report with time 0 is never used,
                    // and a stored time of 0 loses to any recent submission. For example, stored
                    // 10:00 and submitted 10:05 two hours ago: the submission replaces the cell.
                    submittedTime = OffsetDateTime.parse(submittedEvaluatedAt).toInstant().toEpochMilli();
                } catch (Exception ignored) {
                }
                long currentTime = 0L;
                try {
                    currentTime = OffsetDateTime.parse(currentEvaluatedAt).toInstant().toEpochMilli();
                } catch (Exception ignored) {
                }
                if (submittedTime > 0L && System.currentTimeMillis() - submittedTime < RECENT_WINDOW_MS
                        && submittedTime > currentTime) {
                    cells.put(key, value);
                }
            }
        } catch (JSONException ignored) {
        }
        return cells;
    }

    /**
     * Reads the stored revision for the active account, or 0 when none is stored.
     */
    public static long getRevision(Context context) {
        return context.getSharedPreferences(AccountContext.getScopedPrefsName(context, PREFS_NAME), 0)
                .getLong("revision", 0L);
    }

    /**
     * With no active account or no regions, the listener gets the status with false. A non-forced
     * call within 15 minutes of the last attempt gets the status with true. The now >= lastAttempt
     * test means an attempt time in the future does not block. Otherwise the account is claimed in
     * runningSyncs, or reported as busy, and the task is queued. The listener may be null.
     */
    public static void refreshRegions(Context context, List regions,
                                      boolean force, StateListener listener) {
        Context appContext = context.getApplicationContext();
        String accountHash = AccountContext.getActiveAccountHash(appContext);
        if (!isAccountCurrent(appContext, accountHash)) {
            return;
        }
        // A null list means the region codes saved in the account's preferences; a given list is
        // copied, so later changes by the caller do not reach the task.
        List regionCodes = regions == null
                ? new ArrayList(appContext.getSharedPreferences(AccountContext.scopedKey(PREFS_NAME,
                        AccountContext.getActiveAccountHash(appContext)), 0)
                        .getStringSet("regions", Collections.emptySet()))
                : new ArrayList(regions);
        if (AccountContext.getActiveAccountId(appContext).isEmpty() || regionCodes.isEmpty()) {
            if (listener != null) {
                listener.onStateChanged(describeStatus(appContext), false);
            }
            return;
        }
        long now = System.currentTimeMillis();
        long lastAttempt = appContext.getSharedPreferences(AccountContext.scopedKey(PREFS_NAME,
                AccountContext.getActiveAccountHash(appContext)), 0).getLong("attemptAt", 0L);
        if (!force && now >= lastAttempt && now - lastAttempt < REFRESH_INTERVAL_MS) {
            if (listener != null) {
                listener.onStateChanged(describeStatus(appContext), true);
            }
            return;
        }
        HashSet lock = runningSyncs;
        synchronized (lock) {
            if (!lock.add(accountHash)) {
                if (listener != null) {
                    listener.onStateChanged("Atualização em andamento. Aguarde alguns segundos.", false);
                }
                return;
            }
        }
        // The attempt time is saved before queuing, so the 15-minute throttle counts from the
        // attempt even if the sync later fails.
        appContext.getSharedPreferences(AccountContext.scopedKey(PREFS_NAME,
                AccountContext.getActiveAccountHash(appContext)), 0).edit().putLong("attemptAt", now).apply();
        executor.execute(new BackgroundTask(appContext, regionCodes, accountHash, listener, 6));
    }

    /**
     * Only the fixed test server is accepted: normalizeBaseUrl must return it unchanged. On a 401
     * it posts to the refresh endpoint once and takes "token", or else "accessToken". With no
     * token it rethrows the original error; otherwise it stores the token and retries once, so a
     * second 401 propagates. After each network call it checks the account again, so a switch
     * mid-request throws "Conta alterada." instead of returning another account's data.
     */
    public static JSONObject requestWithRefresh(Context context, String accountHash, String path,
                                                String method, JSONObject body)
            throws IOException, JSONException {
        if (!isAccountCurrent(context, accountHash)) {
            throw new IllegalStateException("Conta alterada.");
        }
        ApiClient client = new ApiClient(context, 21);
        String baseUrl = ApiClient.normalizeBaseUrl("https://staging.example");
        if (!"https://staging.example".equals(baseUrl)) {
            throw new IllegalStateException("Servidor de teste inválido.");
        }
        try {
            JSONObject result = CommunityApi.request(baseUrl, client.getCookie(), path, method, body);
            if (!isAccountCurrent(context, accountHash)) {
                throw new IllegalStateException("Conta alterada.");
            }
            return result;
        } catch (RecordingException error) {
            JSONObject refresh = CommunityApi.request(baseUrl, client.getCookie(),
                    "/api/auth/refresh", "POST", new JSONObject());
            if (!isAccountCurrent(context, accountHash)) {
                throw new IllegalStateException("Conta alterada.");
            }
            String token = refresh.optString("token", refresh.optString("accessToken", ""));
            if (token.isEmpty()) {
                throw error;
            }
            client.setToken(token);
            JSONObject result = CommunityApi.request(baseUrl, client.getCookie(), path, method, body);
            if (!isAccountCurrent(context, accountHash)) {
                throw new IllegalStateException("Conta alterada.");
            }
            return result;
        }
    }

    /**
     * True only when checkedAt is set and 0 to 48 h in the past; a checkedAt in the future gives a
     * negative elapsed time and counts as not recent.
     */
    public static boolean isRecentlyChecked(Context context) {
        long checkedAt = context.getSharedPreferences(AccountContext.getScopedPrefsName(context, PREFS_NAME), 0)
                .getLong("checkedAt", 0L);
        long elapsed = System.currentTimeMillis() - checkedAt;
        return checkedAt > 0L && elapsed >= 0L && elapsed <= RECENT_WINDOW_MS;
    }

    public static boolean isAccountCurrent(Context context, String accountHash) {
        // An empty hash never matches, so a signed-out state is never treated as current.
        return !accountHash.isEmpty()
                && accountHash.equals(AccountContext.getActiveAccountHash(context));
    }

    /**
     * Checks run in order: no account means reports are off, no check yet asks for a region, then
     * recent versus stale text.
     */
    public static String describeStatus(Context context) {
        long lastCheck = context.getSharedPreferences(AccountContext.getScopedPrefsName(context, PREFS_NAME), 0)
                .getLong("checkedAt", 0L);
        if (AccountContext.getActiveAccountId(context).isEmpty()) {
            return "Relatos da comunidade desligados";
        }
        if (lastCheck == 0L) {
            return "Escolha uma região para baixar os relatos";
        }
        return isRecentlyChecked(context)
                ? "Consolidação a cada 30 min · consulta a cada 15 min"
                : "Relatos desatualizados · atualize o mapa";
    }
}
