package app.overlay;

import android.content.Context;
import android.content.SharedPreferences;

import api.ApiClient;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Journey events recorded on this device (a stop made while the copilot is switched off, for
 * example) and their upload to the account. Events wait in a per-account queue until the backend
 * takes them, so a journey changed offline reaches the history later.
 */
public abstract class JourneySync {
    /** One worker for every upload, so two syncs of one queue never overlap. */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final Object LOCK = new Object();

    public static SharedPreferences prefs(Context context, String scope) {
        return context.getApplicationContext().getSharedPreferences(
                AccountContext.scopedKey("obrevex_journey_sync", scope), Context.MODE_PRIVATE);
    }

    public static JSONArray pending(Context context, String scope) {
        try {
            return new JSONArray(prefs(context, scope).getString("pending", "[]"));
        } catch (JSONException error) {
            return new JSONArray();
        }
    }

    public static boolean needsSync(Context context, String scope) {
        if (!AccountContext.isValidHash(scope)) return false;
        synchronized (LOCK) {
            return pending(context, scope).length() > 0;
        }
    }

    /**
     * Queues one event ("start" or "stop") with its times and extra fields, then starts an upload.
     */
    public static void postEvent(Context context, String scope, String type, long startedAt, long endedAt,
                                 JSONObject extra) {
        if (!AccountContext.isValidHash(scope)) return;
        try {
            JSONObject event = extra == null ? new JSONObject() : new JSONObject(extra.toString());
            event.put("event", type);
            event.put("startedAt", startedAt);
            if (endedAt > 0L) event.put("endedAt", endedAt);
            event.put("recordedAt", System.currentTimeMillis());
            synchronized (LOCK) {
                JSONArray queue = pending(context, scope);
                queue.put(event);
                prefs(context, scope).edit().putString("pending", queue.toString()).commit();
            }
        } catch (JSONException error) {
            return;
        }
        executor.execute(new app.sync.SyncTask(context.getApplicationContext(), scope, null, 20));
    }

    /**
     * Sends the queued events in order and drops each one the backend accepted. Returns "" when the
     * queue is empty afterwards, else the error that stopped it (the rest stays queued).
     */
    public static String syncPending(Context context, String scope) {
        JSONArray queue;
        synchronized (LOCK) {
            queue = pending(context, scope);
        }
        int sent = 0;
        String error = "";
        ApiClient client = new ApiClient(context, scope);
        for (; sent < queue.length(); sent++) {
            JSONObject event = queue.optJSONObject(sent);
            if (event == null) continue;
            try {
                client.call("/api/journeys/current", "POST", event);
            } catch (IOException | JSONException | RuntimeException failure) {
                error = failure.getMessage() == null ? "Sem conexão." : failure.getMessage();
                break;
            }
        }
        if (sent > 0) {
            synchronized (LOCK) {
                // Events queued meanwhile stay behind the ones just sent.
                JSONArray current = pending(context, scope);
                JSONArray rest = new JSONArray();
                for (int i = sent; i < current.length(); i++) rest.put(current.opt(i));
                prefs(context, scope).edit().putString("pending", rest.toString()).commit();
            }
        }
        return error;
    }
}
