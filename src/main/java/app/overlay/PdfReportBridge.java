package app.overlay;

import android.app.Activity;
import android.util.Base64;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

import app.bridge.ResultCallback;
import app.config.ConnectionConfig;

/**
 * A request is handled only while its generation equals the volatile generation, so results from
 * older requests are dropped.
 */
public final class PdfReportBridge {
    public final Activity activity;
    public final ExecutorService executor;
    public volatile int generation;
    public volatile ConnectionConfig config;

    public PdfReportBridge(Activity activity, ExecutorService executor) {
        this.activity = activity;
        this.executor = executor;
    }

    /**
     * If a put fails, the object is still returned, possibly without the error text.
     */
    public static JSONObject errorResponse(String error) {
        JSONObject result = new JSONObject();
        try {
            result.put("ok", false);
            result.put("error", error);
        } catch (Exception exception) {
            // Keep the short error.
        }
        return result;
    }

    /**
     * The account check runs first, and the base64 length is capped before decoding. 4,000,000
     * base64 characters decode to at most 3,000,000 bytes, which matches the byte limit.
     */
    public final byte[] decodePdf(JSONObject data) throws Exception {
        if (!data.optString("accountId", "").equals(AccountContext.getActiveAccountId(activity)))
            throw new Exception("A conta do relatório mudou.");
        String encoded = data.optString("base64", "");
        if (encoded.isEmpty() || encoded.length() > 4000000) throw new Exception("PDF inválido.");
        byte[] pdf = Base64.decode(encoded, Base64.DEFAULT);
        // The 100-byte minimum guarantees indexes 0 to 4 exist before the "%PDF-" header is
        // compared.
        if (pdf.length < 100 || pdf.length > 3000000
                || pdf[0] != '%' || pdf[1] != 'P' || pdf[2] != 'D' || pdf[3] != 'F' || pdf[4] != '-')
            throw new Exception("PDF inválido.");
        return pdf;
    }

    /**
     * An empty hash, a finishing or destroyed activity, or a changed account always rejects the
     * result.
     */
    public final boolean isCurrentRequest(int requestGeneration, String accountHash) {
        return requestGeneration == generation && !activity.isFinishing() && !activity.isDestroyed()
                && !accountHash.isEmpty() && AccountContext.hasActiveAccount(activity)
                && accountHash.equals(AccountContext.getActiveAccountHash(activity));
    }

    /**
     * The result is always delivered on the UI thread.
     */
    public final void postResult(ResultCallback callback, String requestId, String action, int requestGeneration, JSONObject result) {
        activity.runOnUiThread(new ReportPreviewTask(this, action, requestGeneration,
                result, requestId, callback));
    }
}
