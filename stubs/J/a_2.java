// Stand-in for the Play install-referrer client (InstallReferrerClient) under the shortened name
// BackgroundTask calls, the same client as session.ClientHandle: its referrer details hold no referrer
// (an install from outside the store).
package J;

import android.os.Bundle;

import app.referral.ConstructorCreator;

public class a_2 extends session.ClientHandle {
    /** getInstallReferrer */
    public ConstructorCreator getResponse() {
        if (!connected) throw new IllegalStateException("Service not connected.");
        return new ConstructorCreator(new Bundle());
    }
}
