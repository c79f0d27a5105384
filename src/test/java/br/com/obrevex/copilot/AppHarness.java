package br.com.obrevex.copilot;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import server.ApiServer;

/** Does the host's and the page's part: opens MainActivity, loads the page and talks through its bridge. */
public final class AppHarness {
    private static int nextRequest;

    private AppHarness() {
    }

    public static ApiServer backend() {
        return ApiServer.start();
    }

    /** MainActivity started and resumed, its page loaded. */
    public static MainActivity open() {
        backend();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, MainActivity.PAGE_URL);
        idle();
        return activity;
    }

    /** The page's side of the WebView: keeps every message the app hands to the page. */
    public static final class PageView extends WebView {
        public final List<JSONObject> received = new ArrayList<>();

        public PageView(Context context) {
            super(context);
        }

        @Override
        public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
            JSONObject message = parse(script);
            if (message != null) {
                synchronized (received) {
                    received.add(message);
                }
            }
        }
    }

    /** Posts one message as the page would and waits for the answer that carries its requestId, moving the clock on. */
    public static JSONObject send(MainActivity activity, JSONObject message) throws JSONException {
        if (!(activity.webView instanceof PageView)) {
            activity.webView = new PageView(activity);
        }
        PageView page = (PageView) activity.webView;
        String requestId = message.optString("requestId", "");
        if (requestId.isEmpty()) {
            requestId = "r" + (++nextRequest);
            message.put("requestId", requestId);
        }
        activity.sessionBridge.postMessage(message.toString());
        long deadline = System.currentTimeMillis() + 15000L;
        while (System.currentTimeMillis() < deadline) {
            idle();
            synchronized (page.received) {
                for (JSONObject reply : page.received) {
                    if (requestId.equals(reply.optString("requestId"))) {
                        return reply;
                    }
                }
            }
            // Answers that come after a delay (a tone's length, a retry) come as the clock moves on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(20);
        }
        throw new AssertionError("no answer to " + message);
    }

    /** Signs in as the page does after its login, with an account the backend stand-in knows. */
    public static JSONObject signIn(MainActivity activity, String accountId) throws JSONException {
        ApiServer server = backend();
        String token = server.store().createAccount(accountId);
        return send(activity, new JSONObject().put("type", "auth_session").put("accountId", accountId)
                .put("token", token).put("copilotConfig", server.store().config(accountId)));
    }

    /** The last message the app handed to the page, or null. */
    public static JSONObject lastMessage(MainActivity activity) {
        return parse(shadowOf(activity.webView).getLastEvaluatedJavascript());
    }

    private static JSONObject parse(String script) {
        String prefix = "window.onNativeMessage&&window.onNativeMessage(";
        if (script == null || !script.startsWith(prefix)) {
            return null;
        }
        try {
            return new JSONObject(script.substring(prefix.length(), script.length() - 2));
        } catch (JSONException e) {
            return null;
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
