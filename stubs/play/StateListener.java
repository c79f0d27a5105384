// Stand-in for Play Billing's BillingClientStateListener under the name the code calls.
package play;

public interface StateListener {
    void onSetupFinished(app.connection.ConnectionResult result);

    void onServiceDisconnected();
}
