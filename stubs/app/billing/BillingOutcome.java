// Stand-in for Play Billing's BillingResult under the name the code calls: a response code (0 is
// OK) with its debug message.
package app.billing;

public final class BillingOutcome {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int SERVICE_UNAVAILABLE = 2;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ITEM_UNAVAILABLE = 4;
    public static final int ERROR = 6;

    public final int code;
    public final String message;

    public BillingOutcome(int code, String message) {
        this.code = code;
        this.message = message == null ? "" : message;
    }

    @Override
    public String toString() {
        return "BillingOutcome{code=" + code + ", message=" + message + "}";
    }
}
