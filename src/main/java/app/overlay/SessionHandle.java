package app.overlay;

import android.webkit.CookieManager;

/**
 * The backend session held in the WebView's cookie store for the app's address. clear() ends it
 * on this device: the cookies go, so no later call carries the old token.
 */
public final class SessionHandle {
    public final String baseUrl;

    public SessionHandle(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void clear() {
        CookieManager cookies = CookieManager.getInstance();
        cookies.removeAllCookies(null);
        cookies.flush();
    }
}
