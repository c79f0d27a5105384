package app.overlay;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import br.com.obrevex.copilot.JourneyBubbleService;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The web app's quick entry form, opened over other apps from the panel. prepare loads the page
 * in a WebView kept out of sight (the anchor); launch asks the page to open the form of a kind
 * ("menu", "income", "expense", "work") and ScriptResultCallback kind 2 shows it in its own window,
 * hiding the panel (onShownCallback). The page ends with ObreVexShortcut.close(saved); the back key
 * does the same (BackKeyListener). Closing brings the panel back (onClosedCallback).
 */
public final class QuickLauncher {
    public final JourneyBubbleService service;
    public final WindowManager windowManager;
    public final String scope;
    public final Runnable onShownCallback;
    public final Runnable onClosedCallback;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable launchRunnable = new LaunchRetry(this);
    /** The kinds the page offers; the page may send its own list through the bridge. */
    public final ArrayList<String> actions = new ArrayList<>(Arrays.asList("menu", "income", "expense", "work"));
    public View anchor;
    public FrameLayout overlayView;
    public View formView;
    public WebView webView;
    public String pendingKind = "";
    public boolean launchPending;
    public boolean launching;
    public boolean ready;
    public boolean webReady;
    public boolean shown;
    public boolean dismissed;

    public QuickLauncher(JourneyBubbleService service, WindowManager windowManager, String scope,
                         Runnable onShownCallback, Runnable onClosedCallback) {
        this.service = service;
        this.windowManager = windowManager;
        this.scope = scope;
        this.onShownCallback = onShownCallback;
        this.onClosedCallback = onClosedCallback;
    }

    /** Retries a pending launch once the page has loaded; it gives up after the launcher ended. */
    public static final class LaunchRetry implements Runnable {
        public final QuickLauncher launcher;
        public int attempts;

        public LaunchRetry(QuickLauncher launcher) {
            this.launcher = launcher;
        }

        @Override
        public void run() {
            if (!launcher.isActive() || !launcher.launchPending) return;
            if (launcher.ready) {
                launcher.launch();
            } else if (++attempts >= 15) {
                launcher.showMessage("O formulário não carregou. Tente novamente.", true);
            } else {
                launcher.handler.postDelayed(this, 800L);
            }
        }
    }

    /** The page's bridge. */
    public final class ShortcutBridge {
        @JavascriptInterface
        public void close(boolean saved) {
            handler.post(() -> QuickLauncher.this.close("", saved));
        }

        @JavascriptInterface
        public void actions(String json) {
            handler.post(() -> {
                try {
                    org.json.JSONArray list = new org.json.JSONArray(json);
                    actions.clear();
                    for (int i = 0; i < list.length(); i++) actions.add(list.optString(i));
                } catch (org.json.JSONException ignored) {
                }
            });
        }
    }

    /** Loads the page out of sight. Throws when the WebView cannot be made. */
    public final void prepare() {
        if (dismissed || anchor != null) return;
        WebView view = new WebView(service);
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setDomStorageEnabled(true);
        view.addJavascriptInterface(new ShortcutBridge(), "ObreVexShortcut");
        view.setOnKeyListener(new BackKeyListener(this));
        view.setFocusableInTouchMode(true);
        view.setVisibility(View.INVISIBLE);
        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView page, String url) {
                webReady = true;
                ready = true;
            }
        });
        FrameLayout root = new FrameLayout(service);
        root.addView(view, new FrameLayout.LayoutParams(-1, -1));
        webView = view;
        formView = view;
        overlayView = root;
        anchor = view;
        view.loadUrl(api.ApiClient.BASE_URL + "/?shortcut=1");
    }

    /** Usable: not ended, and still the active account's. */
    public final boolean isReady() {
        return !dismissed && anchor != null
                && scope.equals(AccountContext.hashAccountId(AccountContext.getActiveAccountId(service)));
    }

    public final boolean isActive() {
        return !dismissed && service.quickLauncher == this;
    }

    /** Asks the page to open the pending kind's form; the answer goes to ScriptResultCallback. */
    public final void launch() {
        if (!isActive() || webView == null) return;
        handler.removeCallbacks(launchRunnable);
        launching = true;
        launchPending = false;
        String kind = pendingKind.replaceAll("[^a-z]", "");
        webView.evaluateJavascript("(function(){try{return typeof openQuickLaunch==='function'&&openQuickLaunch('"
                + kind + "')===true;}catch(e){return false;}})();", new ScriptResultCallback(2, this));
    }

    /** Ends the form: its window goes, the panel comes back, and a save is announced. */
    public final void close(String message, boolean saved) {
        boolean wasShown = shown;
        endLaunch();
        if (saved) JourneyBubbleService.broadcastQuickData(service, scope);
        if (wasShown && onClosedCallback != null) onClosedCallback.run();
        if (message != null && !message.isEmpty()) Toast.makeText(service, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Ends any launch and shows the message (none when empty). A launcher the service no longer
     * holds is also torn down for good.
     */
    public final void showMessage(String message, boolean error) {
        boolean wasShown = shown;
        endLaunch();
        if (service.quickLauncher != this) {
            dismissed = true;
            if (webView != null) {
                try {
                    webView.destroy();
                } catch (RuntimeException ignored) {
                }
            }
            webView = null;
            formView = null;
            overlayView = null;
            anchor = null;
        } else if (wasShown && onClosedCallback != null) {
            onClosedCallback.run();
        }
        if (message != null && !message.isEmpty()) Toast.makeText(service, message, Toast.LENGTH_LONG).show();
    }

    public final void showError(String message, boolean fatal) {
        showMessage(message, true);
    }

    public final void endLaunch() {
        handler.removeCallbacks(launchRunnable);
        launchPending = false;
        launching = false;
        if (shown && overlayView != null) {
            try {
                windowManager.removeView(overlayView);
            } catch (RuntimeException ignored) {
            }
        }
        shown = false;
        if (formView != null) formView.setVisibility(View.INVISIBLE);
    }
}
