package overlay;

import app.connection.ConnectionResult;
import app.overlay.ResultCallback;
import play.StateListener;

/**
 * Hands the billing client's setup result on to the subscription page's listener.
 */
public class ConnectionListener implements StateListener {
    public final ResultCallback listener;

    public ConnectionListener(ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onSetupFinished(ConnectionResult result) {
        listener.onResult(result);
    }

    @Override
    public void onServiceDisconnected() {
    }
}
