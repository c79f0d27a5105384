// Stand-in for Play Billing's timeout task of an async call (kind 5: the product details query): when
// the call takes too long it answers the listener with the timeout result and no products.
package com.google.android.gms.internal.play_billing;

import app.billing.BillingOutcome;
import app.billing.PlayBillingClient;
import app.core.CallbackFactory;

public final class V_2 implements Runnable {
    /** BillingResponseCode.SERVICE_TIMEOUT. */
    public static final int SERVICE_TIMEOUT = -3;

    public final PlayBillingClient client;
    public final int kind;
    public final CallbackFactory listener;

    public V_2(PlayBillingClient client, int kind, CallbackFactory listener) {
        this.client = client;
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public void run() {
        BillingOutcome timeout = new BillingOutcome(SERVICE_TIMEOUT, "Timeout communicating with service.");
        client.logResult(24, kind == 5 ? 7 : kind, timeout);
        listener.deliver(timeout, w_2.T);
    }
}
