package app.session;

import android.content.Context;
import android.webkit.CookieManager;

import app.overlay.CommunityApi;

/**
 * Sessão das chamadas dos relatos da comunidade: o cookie que o WebView guardou para o servidor e o
 * token renovado, gravado de volta como cookie de acesso.
 */
public final class ApiClient {
    private static final String BASE_URL = "https://staging.example";

    public final Context context;
    public final int kind;

    public ApiClient(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    public static String normalizeBaseUrl(String url) {
        return CommunityApi.trimTrailingSlashes(url);
    }

    public final String getCookie() {
        String cookie = CookieManager.getInstance().getCookie(BASE_URL);
        return cookie == null ? "" : cookie;
    }

    public final void setToken(String token) {
        CookieManager manager = CookieManager.getInstance();
        manager.setCookie(BASE_URL, "obrevex_access_token=" + token + "; Path=/; Secure");
        manager.flush();
    }
}
