package api;

import android.content.Context;
import android.webkit.CookieManager;

import app.overlay.AccountContext;
import app.overlay.CommunityApi;
import app.overlay.RecordingException;
import app.overlay.SessionHandle;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's client for its backend and its one session store. The session lives where the web page
 * keeps it: the obrevex_access_token cookie of the app's address in the WebView's cookie store, set by
 * the page's sign-in and read by every caller, whichever of the app's hosts it calls (the community
 * reports call https://staging.example). Every call sends that cookie (and its token as Bearer)
 * and, on a 401, refreshes the token once through /api/auth/refresh and repeats the call. A client
 * made for an account hash answers only while that account is still the active one.
 */
public final class ApiClient {
    public static final String BASE_URL = "https://service.example";
    public static final String TOKEN_COOKIE = "obrevex_access_token";

    public final Context context;
    public final String accountHash;
    public final int kind;
    public final SessionHandle session;

    public ApiClient(Context context, String accountHash) {
        this(context, accountHash, 0);
    }

    /** A client for whichever account is active when it is called. */
    public ApiClient(Context context, int kind) {
        this(context, "", kind);
    }

    private ApiClient(Context context, String accountHash, int kind) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.accountHash = accountHash == null ? "" : accountHash;
        this.kind = kind;
        this.session = new SessionHandle(BASE_URL);
    }

    /** Trims the address and its trailing slashes; only an https address is kept, else "". */
    public static String normalizeBaseUrl(String url) {
        String value = url == null ? "" : url.trim();
        while (value.endsWith("/")) value = value.substring(0, value.length() - 1);
        return value.startsWith("https://") && value.length() > "https://".length() ? value : "";
    }

    /** The day of the given instant in Brazil's time, as the backend keys entries: yyyy-MM-dd. */
    public static String dateKey(long timeMs) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("America/Sao_Paulo"));
        return format.format(new Date(timeMs));
    }

    /**
     * Reads an amount typed in reais ("18,50", "R$ 1.234,5", "7") as cents. A blank field is 0;
     * anything else that is not a non-negative amount with at most two decimals throws.
     */
    public static long parseCents(String text) throws IOException {
        String value = text == null ? "" : text.replace("R$", "").replace(" ", "").trim();
        if (value.isEmpty()) return 0L;
        int comma = value.lastIndexOf(',');
        String whole = comma >= 0 ? value.substring(0, comma) : value;
        String fraction = comma >= 0 ? value.substring(comma + 1) : "";
        whole = whole.replace(".", "");
        if (whole.isEmpty()) whole = "0";
        if (!whole.matches("[0-9]{1,9}") || !fraction.matches("[0-9]{0,2}")) {
            throw new IOException("Valor inválido: " + text.trim());
        }
        if (fraction.length() == 1) fraction += "0";
        return Long.parseLong(whole) * 100L + (fraction.isEmpty() ? 0L : Long.parseLong(fraction));
    }

    /** As parseCents, but a blank field throws with the given message. */
    public static long parseRequiredCents(String text, String message) throws IOException {
        if (text == null || text.trim().isEmpty()) throw new IOException(message);
        return parseCents(text);
    }

    /** The cookies the WebView holds for the app's address, or "". */
    public String getCookie() {
        String cookie = CookieManager.getInstance().getCookie(BASE_URL);
        return cookie == null ? "" : cookie;
    }

    /** Stores a session token as the page's session cookie. */
    public void setToken(String token) {
        try {
            CookieManager.getInstance().setCookie(BASE_URL, TOKEN_COOKIE + "=" + URLEncoder.encode(token.trim(), StandardCharsets.UTF_8.name()) + "; Path=/; Secure");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        CookieManager.getInstance().flush();
    }

    /** One backend call; see the class comment. */
    public JSONObject request(String path, String method, JSONObject body) throws IOException, JSONException {
        requireAccount();
        JSONObject result;
        try {
            result = CommunityApi.request(BASE_URL, getCookie(), path, method, body);
        } catch (RecordingException expired) {
            JSONObject refresh = CommunityApi.request(BASE_URL, getCookie(), "/api/auth/refresh", "POST", new JSONObject());
            String token = refresh.optString("token", refresh.optString("accessToken", ""));
            if (token.isEmpty()) throw expired;
            requireAccount();
            setToken(token);
            result = CommunityApi.request(BASE_URL, getCookie(), path, method, body);
        }
        requireAccount();
        return result;
    }

    public JSONObject call(String path, String method, JSONObject body) throws IOException, JSONException {
        return request(path, method, body);
    }

    private void requireAccount() throws IOException {
        String active = AccountContext.getActiveAccountHash(context);
        if (active.isEmpty() || (!accountHash.isEmpty() && !accountHash.equals(active))) {
            throw new IOException("Conta alterada.");
        }
    }
}
