// Stand-in for Play Billing's product-details query task under the name the code calls: run on the
// client's executor, it asks the client for the requested products and hands the answer to the
// callback.
package app.calls;

import app.billing.BillingOutcome;
import app.billing.PlayBillingClient;
import app.core.CallbackFactory;

import java.util.List;
import java.util.concurrent.Callable;

public final class QueryProductsCall implements Callable {
    public final PlayBillingClient client;
    public final CallbackFactory callback;

    public QueryProductsCall(PlayBillingClient client, CallbackFactory callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public Object call() {
        List products = client.queryProductDetails();
        BillingOutcome outcome = products.isEmpty()
                ? new BillingOutcome(BillingOutcome.ITEM_UNAVAILABLE, "No product found.")
                : new BillingOutcome(BillingOutcome.OK, "");
        callback.deliver(outcome, products);
        return null;
    }
}
