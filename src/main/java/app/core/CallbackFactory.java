package app.core;

import app.billing.BillingOutcome;
import app.bridge.ResponseChannel;
import app.camera.ComponentHolder;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Kind 8: answers the page's billing request with the products Google Play returned, or the failure. */
public final class CallbackFactory {
    public final ResponseChannel channel;
    public final int kind;
    public final String request;

    public CallbackFactory(ResponseChannel channel, int kind, String request) {
        this.channel = channel;
        this.kind = kind;
        this.request = request;
    }

    public void deliver(BillingOutcome outcome, Object products) {
        if (channel == null) {
            return;
        }
        if (outcome.code != 0) {
            ComponentHolder.sendErrorResponse(channel, request, "Não foi possível consultar os planos na Google Play.");
            return;
        }
        JSONObject reply = new JSONObject();
        try {
            JSONArray list = new JSONArray();
            if (products instanceof List) {
                for (Object product : (List) products) {
                    list.put(product instanceof Map ? new JSONObject((Map) product) : product);
                }
            }
            reply.put("requestId", request).put("ok", true).put("products", list);
        } catch (JSONException ignored) {
        }
        channel.onResult(reply.toString());
    }
}
