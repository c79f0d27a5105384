package app.camera;

import app.bridge.ResultCallback;
import org.json.JSONException;
import org.json.JSONObject;
import session.ClientHandle;

/**
 * The install-referrer request of the web page: the executor it runs on (fourth) and the steps that
 * end it: releasing the referrer client and answering the page with the referrer details.
 */
public class TaskHolder {
    public Object second;
    public Object third;
    public Object fourth;

    public TaskHolder(Object second, Object third, Object fourth) {
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    public static void release(ClientHandle handle) {
        if (handle != null) {
            try {
                handle.endConnection();
            } catch (RuntimeException ignored) {
            }
        }
    }

    /** Answers the page; an empty referrer is the answer when no details could be read. */
    public static void reportResult(ResultCallback callback, String requestId, String referrer, long clickTimestamp,
            String installVersion, String installBeginInstant, long installBeginTimestamp) {
        if (callback == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("requestId", requestId);
            json.put("ok", true);
            json.put("referrer", referrer);
            json.put("referrerClickTimestampSeconds", clickTimestamp);
            json.put("installVersion", installVersion);
            json.put("installBeginInstant", installBeginInstant);
            json.put("installBeginTimestampSeconds", installBeginTimestamp);
        } catch (JSONException ignored) {
        }
        callback.onResult(json.toString());
    }
}
