// Stand-in for Play Billing's PurchasesUpdatedListener under the name the code gives its method: gets
// the outcome of a purchase flow and the purchases it made.
package play;

import java.util.List;

public interface PurchasesUpdatedListener {
    void handlePurchaseUpdate(app.billing.PurchaseOutcome outcome, List purchases);
}
