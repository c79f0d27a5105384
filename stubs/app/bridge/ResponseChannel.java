// Stand-in for the channel a Play Billing answer goes back on under the name the code calls: keeps
// the last answer (the request, the billing result and the products) and tells its listener.
package app.bridge;

import app.billing.BillingOutcome;

import java.util.Collections;
import java.util.List;

public class ResponseChannel {
    /** Told each answer that arrives on the channel. */
    public interface Listener {
        void onAnswer(String request, BillingOutcome outcome, List products);
    }

    public Listener listener;
    public String lastRequest;
    public BillingOutcome lastOutcome;
    public List lastProducts = Collections.emptyList();

    public void answer(String request, BillingOutcome outcome, List products) {
        Listener target;
        synchronized (this) {
            lastRequest = request;
            lastOutcome = outcome;
            lastProducts = products == null ? Collections.emptyList() : products;
            target = listener;
        }
        if (target != null) {
            target.onAnswer(request, outcome, lastProducts);
        }
    }
}
