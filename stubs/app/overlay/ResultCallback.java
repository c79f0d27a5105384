// Stand-in for Play Billing's result listeners (connection result or request result) under the name
// the code calls; each listener handles one of the two, so both have an empty default.
package app.overlay;

import app.billing.BillingOutcome;
import app.connection.ConnectionResult;

public interface ResultCallback {
    default void onResult(BillingOutcome result) {
    }

    default void onResult(ConnectionResult result) {
    }
}
