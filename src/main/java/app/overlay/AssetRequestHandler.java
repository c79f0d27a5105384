package app.overlay;

import app.bridge.ResultCallback;
import app.camera.ComponentHolder;
import br.com.obrevex.copilot.JourneyBubbleService;
import br.com.obrevex.copilot.MainActivity;
import br.com.obrevex.copilot.OfferNotificationService;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kept by the offer service as its sequence tracker: the latest absence capture sequence seen for
 * each ride app, so a positive capture taken before that absence is not let through. The journey
 * panel holds one for its service. The page's Google sign-in gets one as its credential callback.
 */
public class AssetRequestHandler implements app.credentials.api.CredentialCallback {
    public final JourneyBubbleService owner;
    /** Latest absence capture sequence by normalized package. */
    public final ConcurrentHashMap<String, Long> lastAbsenceSequence = new ConcurrentHashMap<>();
    /** The page's callback and request id of the sign-in this handler answers. */
    public final ResultCallback reply;
    public final String requestId;

    public AssetRequestHandler() {
        this(null);
    }

    public AssetRequestHandler(JourneyBubbleService owner) {
        this(owner, null, null);
    }

    public AssetRequestHandler(JourneyBubbleService owner, ResultCallback reply, String requestId) {
        this.owner = owner;
        this.reply = reply;
        this.requestId = requestId;
    }

    /** A capture is let through unless it is numbered (above 0) and older than the latest absence. */
    public final boolean shouldAllowRetry(String packageName, long captureSequence) {
        return captureSequence <= 0L || captureSequence >= getLastAttempt(packageName);
    }

    @Override
    public void onResult(Object result) {
        onGoogleSignInSuccess(result);
    }

    @Override
    public void onError(Object error) {
        onGoogleSignInFailure(error);
    }

    /** The sign-in failed (or found no Google account): the page gets the error. */
    public void onGoogleSignInFailure(Object error) {
        ComponentHolder.sendErrorResponse(reply, requestId, "Não foi possível entrar com o Google.");
    }

    /** The page gets the Google credential to sign in with. */
    public void onGoogleSignInSuccess(Object result) {
        JSONObject json = MainActivity.buildResponse(requestId, "", true);
        try {
            json.put("credential", String.valueOf(result));
        } catch (JSONException ignored) {
        }
        MainActivity.deliverResult(reply, json);
    }

    public final long getLastAttempt(String packageName) {
        Long sequence = lastAbsenceSequence.get(OfferNotificationService.normalizeKey(packageName));
        return sequence == null ? 0L : sequence;
    }
}
