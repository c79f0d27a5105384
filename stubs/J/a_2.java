// Stand-in for the Play install-referrer client (InstallReferrerClient) under the shortened name the
// code calls: a connected client whose referrer details hold no referrer (an install from outside
// the store), and endConnection.
package J;

import android.os.Bundle;

import app.referral.ConstructorCreator;

public class a_2 {
    public boolean connected = true;

    /** getInstallReferrer */
    public ConstructorCreator getResponse() {
        if (!connected) throw new IllegalStateException("Service not connected.");
        return new ConstructorCreator(new Bundle());
    }

    public void endConnection() {
        connected = false;
    }
}
