// Stand-in for Play Billing's ProductDetailsResponseListener (a merged lambda, kind 8) under the
// name the code calls: hands the product query's result and products to the waiting channel for
// the request.
package app.core;

import app.billing.BillingOutcome;
import app.bridge.ResponseChannel;

import java.util.Collections;
import java.util.List;

public final class CallbackFactory {
    public final ResponseChannel channel;
    public final int kind;
    public final String request;

    public CallbackFactory(ResponseChannel channel, int kind, String request) {
        this.channel = channel;
        this.kind = kind;
        this.request = request;
    }

    /** products is a List of product maps (see PlayBillingClient.product), or null. */
    public void deliver(BillingOutcome outcome, Object products) {
        List list = products instanceof List ? (List) products : Collections.emptyList();
        if (channel != null) {
            channel.answer(request, outcome, list);
        }
    }
}
