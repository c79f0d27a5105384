// Stand-in for Play Billing's BillingResult under the name the code calls: a response code and a
// debug message.
package app.billing;

public final class PurchaseOutcome {
    public final int responseCode;
    public final String debugMessage;

    public PurchaseOutcome(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }
}
