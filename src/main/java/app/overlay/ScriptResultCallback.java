/*
 * Acts on the results of JavaScript evaluated in a WebView, chosen by kind. Kind 0 decodes an auth
 * token for MainActivity and passes it to the session bridge. Kind 1 completes a back press by
 * going back in the web view or closing the activity. Other kinds show a QuickLauncher overlay
 * once its page reports it is ready. Each result arrives as JSON text, so "true" and "null" are
 * compared as strings.
 */
package app.overlay;

import android.util.Log;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import br.com.obrevex.copilot.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;

public final class ScriptResultCallback implements ValueCallback {
    public final Object target;
    public final int kind;

    public ScriptResultCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object value) {
        Object targetObject = this.target;
        String result = (String) value;
        switch (this.kind) {
            case 0:
                long[] retryDelays = MainActivity.retryDelaysMs;
                MainActivity mainActivity = (MainActivity) targetObject;
                mainActivity.getClass();
                String token = "";
                // A missing result and the JSON text null both leave token empty.
                if (result != null && !"null".equals(result)) {
                    // A malformed result is swallowed and leaves token empty; a result of "abc "
                    // with its quotes decodes to abc after trimming.
                    try {
                        // The script result is a JSON literal; wrapping it in an array decodes it.
                        token = new JSONArray("[" + result + "]").optString(0, "").trim();
                    } catch (JSONException e) {
                    }
                }
                // An empty token is never sent to the bridge.
                if (!token.isEmpty()) {
                    try {
                        mainActivity.sessionBridge.syncToken(token);
                        return;
                    } catch (RuntimeException e) {
                        // A runtime failure in syncToken is logged and swallowed, so the callback
                        // does not throw.
                        Log.w("DriveApp.Android", "Não foi possível sincronizar a sessão segura.");
                        return;
                    }
                }
                return;
            case 1:
                MainActivity mainActivity2 = (MainActivity) targetObject;
                // The pending flag is cleared first, whatever the result, so a later back press
                // can start a new request.
                mainActivity2.backPending = false;
                // "true" means the page handled the back press itself. Any other result falls back
                // to web history, and with no history the activity finishes.
                if (!"true".equals(result)) {
                    WebView webView = mainActivity2.webView;
                    if (webView == null || !webView.canGoBack()) {
                        mainActivity2.finish();
                        return;
                    } else {
                        mainActivity2.webView.goBack();
                        return;
                    }
                }
                return;
            default:
                QuickLauncher quickLauncher = (QuickLauncher) targetObject;
                // The overlay is added only while the launcher is active and neither dismissed nor
                // already shown, so a late or repeated result cannot add the view twice.
                if (!quickLauncher.dismissed && !quickLauncher.shown && quickLauncher.isActive()) {
                    if (!"true".equals(result)) {
                        quickLauncher.showError("Não foi possível abrir o formulário. Tente novamente.", false);
                        return;
                    }
                    // Fills the screen (-1 means match parent), uses window type 2038 (the
                    // application overlay type) and a translucent format (-3).
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(-1, -1, 2038, 32, -3);
                    // Equals Gravity.TOP | Gravity.START.
                    layoutParams.gravity = 8388659;
                    layoutParams.softInputMode = 19;
                    try {
                        quickLauncher.windowManager.addView(quickLauncher.overlayView, layoutParams);
                        // shown becomes true only after addView succeeds, so a failed add leaves
                        // it false and shows an error instead.
                        quickLauncher.shown = true;
                        quickLauncher.formView.setVisibility(0);
                        quickLauncher.formView.requestFocus();
                        quickLauncher.onShownCallback.run();
                        Log.d("DriveApp.Launch", "Formulário preparado exibido sobre o atalho.");
                        return;
                    } catch (RuntimeException e) {
                        // A RuntimeException from addView is caught and reported to the user
                        // rather than crashing.
                        quickLauncher.showError("Não foi possível abrir o lançamento sobre o atalho.", false);
                        return;
                    }
                }
                return;
        }
    }
}
