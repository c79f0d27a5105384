// Stand-in for Play Billing's BillingResult (as a setup-finished answer) under the name the code
// calls: a response code (0 is OK) with its debug message.
package app.connection;

public final class ConnectionResult {
    public final int responseCode;
    public final String debugMessage;

    public ConnectionResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage == null ? "" : debugMessage;
    }
}
