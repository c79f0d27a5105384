// Stand-in for Play Billing's result listeners (connection result or request result) under the name
// the code calls; each listener handles one of the two. Both are Play Billing's one BillingResult, so a
// listener that takes only request results gets the connection result as one.
package app.overlay;

import app.billing.BillingOutcome;
import app.connection.ConnectionResult;

public interface ResultCallback {
    default void onResult(BillingOutcome result) {
    }

    default void onResult(ConnectionResult result) {
        onResult(new BillingOutcome(result.responseCode, result.debugMessage));
    }
}
