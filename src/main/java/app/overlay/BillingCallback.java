package app.overlay;

import app.billing.BillingOutcome;
import app.billing.PlayBillingClient;
import app.bridge.ResponseChannel;
import app.credentials.CompositeCallback;
import app.calls.QueryProductsCall;
import app.core.CallbackFactory;
import app.camera.ComponentHolder;

import org.json.JSONArray;

/* Runs the next billing step once Google Play answers; failures go back to the waiting channel. */
public final class BillingCallback implements ResultCallback {
    public final ComponentHolder packageName;
    public final ResponseChannel pair;
    public final String request;
    public final int key;

    public BillingCallback(ComponentHolder holder, ResponseChannel channel, String request, int i) {
        this.key = i;
        this.packageName = holder;
        this.pair = channel;
        this.request = request;
    }

    @Override
    public final void onResult(BillingOutcome result) {
        String request = this.request;
        ResponseChannel channel = this.pair;
        ComponentHolder holder = this.packageName;
        // Kind 0 follows the connection result and starts the product query; any other kind
        // follows that query's result.
        switch (this.key) {
            case 0:
                // Any non-zero code is a failure and is answered with an error response on the
                // channel.
                if (result.code != 0) {
                    ComponentHolder.sendErrorResponse(channel, request, "Não foi possível conectar à Google Play.");
                } else {
                    CallbackFactory callback = new CallbackFactory(channel, 8, request);
                    PlayBillingClient billingClient = (PlayBillingClient) holder.secondary;
                    // The query is given 30 s; a null return means it was not started, so the
                    // callback is handed the unavailable result directly.
                    if (PlayBillingClient.executeAsync(new QueryProductsCall(billingClient, callback), 30000L,
                            new com.google.android.gms.internal.play_billing.V_2(billingClient, 5, callback),
                            billingClient.getUiHandler(), billingClient.getExecutor()) == null) {
                        BillingOutcome outcome = billingClient.unavailableResult();
                        billingClient.logResult(25, 9, outcome);
                        com.google.android.gms.internal.play_billing.p_2 ignored = com.google.android.gms.internal.play_billing.s_2.Q;
                        callback.deliver(outcome, com.google.android.gms.internal.play_billing.w_2.T);
                    }
                }
                return;
            default:
                if (result.code != 0) {
                    ComponentHolder.sendErrorResponse(channel, request, "Não foi possível consultar os planos na Google Play.");
                } else {
                    // A fresh JSONArray is passed along with each query.
                    JSONArray jsonArray = new JSONArray();
                    holder.querySubscription("obrevex_premium_monthly", new CompositeCallback(holder, jsonArray, request, channel));
                }
                return;
        }
    }
}
