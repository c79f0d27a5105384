// Stand-in for a class the shrinker merged under this name (an int kind): JTS's MonotoneChain (kind 6: first the
// path, second its points, third the chain starts), androidx's observable holder (first a LiveData), CameraX's
// image-capture outputs (outputs), the install-referrer preferences (preferences) and its static helpers.
package app.camera;

import android.net.Uri;

import app.geometry.GeoPoint;
import app.geometry.noding.PathSegments;
import app.geometry.sweep.OverlapAction;

import org.json.JSONException;
import org.json.JSONObject;
import org.locationtech.jts.geom.Envelope;

import java.util.function.Consumer;

public class ReferralStore {
    public final int kind;
    public Object first;
    public Object second;
    public Object third;
    public Object outputs;
    public Object preferences;

    public ReferralStore(int kind) {
        this.kind = kind;
    }

    /**
     * Monotone chains: reports to the action every pair of segments, one from chain [start0, end0] of this
     * path and one from chain [start1, end1] of the other, whose envelopes overlap, halving both chains in turn.
     */
    public void findIntersections(int start0, int end0, ReferralStore other, int start1, int end1, OverlapAction action) {
        if (end0 - start0 == 1 && end1 - start1 == 1) {
            action.overlap((PathSegments) this.first, start0, (PathSegments) other.first, start1);
            return;
        }
        GeoPoint[] pts0 = (GeoPoint[]) this.second;
        GeoPoint[] pts1 = (GeoPoint[]) other.second;
        if (!Envelope.intersects(pts0[start0], pts0[end0], pts1[start1], pts1[end1])) {
            return;
        }
        int mid0 = (start0 + end0) / 2;
        int mid1 = (start1 + end1) / 2;
        if (start0 < mid0) {
            if (start1 < mid1) {
                findIntersections(start0, mid0, other, start1, mid1, action);
            }
            if (mid1 < end1) {
                findIntersections(start0, mid0, other, mid1, end1, action);
            }
        }
        if (mid0 < end0) {
            if (start1 < mid1) {
                findIntersections(mid0, end0, other, start1, mid1, action);
            }
            if (mid1 < end1) {
                findIntersections(mid0, end0, other, mid1, end1, action);
            }
        }
    }

    /**
     * The referral code of an install referrer: its "ref" parameter, else "utm_campaign", trimmed; "" when
     * there is no referrer or neither is set.
     */
    public static String extractReferralCode(Uri referrer) {
        if (referrer == null) {
            return "";
        }
        for (String name : new String[]{"ref", "utm_campaign"}) {
            String value = referrer.getQueryParameter(name);
            if (value != null && !value.trim().isEmpty()) {
                return value.trim();
            }
        }
        return "";
    }

    /** Ends the install-referrer client's connection. */
    public static void endConnection(Object client) {
        if (client != null) {
            ((session.ClientHandle) client).endConnection();
        }
    }

    /** Sends the install-referrer result, as JSON, to the page's callback for the given request. */
    public static void deliverResult(Consumer<String> callback, String requestId, String code, long installStartedAt,
            String nonce, String signature, long issuedAt) {
        if (callback == null) {
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("requestId", requestId == null ? "" : requestId);
            result.put("ok", !code.isEmpty());
            result.put("referral_code", code);
            result.put("install_started_at", installStartedAt);
            result.put("referral_nonce", nonce);
            result.put("referral_signature", signature);
            result.put("referral_issued_at", issuedAt);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        callback.accept(result.toString());
    }
}
