// Stand-in for androidx.webkit's per-WebView cache (WebViewCompat's weak map from a WebView to its
// compat wrapper) under the name the code calls; entries go when their WebView is collected.
package app.webview;

import java.util.WeakHashMap;

public final class WebViewCache {
    public static final WeakHashMap cache = new WeakHashMap();

    private WebViewCache() {
    }
}
