// Stand-in for the install referrer service and its binder: with no Play Store here it answers the
// referrer string it was given (empty unless set) and two timestamps, under the library's keys.
package app.referrer;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public class ReferrerStub extends Binder implements ReferrerBinder {
    public static final String DESCRIPTOR = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";

    public volatile String referrer;
    public volatile long clickTimestampSeconds;
    public volatile long installBeginTimestampSeconds;

    public ReferrerStub() {
        this("", 0L, 0L);
    }

    public ReferrerStub(String referrer, long clickTimestampSeconds, long installBeginTimestampSeconds) {
        this.referrer = referrer == null ? "" : referrer;
        this.clickTimestampSeconds = clickTimestampSeconds;
        this.installBeginTimestampSeconds = installBeginTimestampSeconds;
        attachInterface(this, DESCRIPTOR);
    }

    /** The interface behind a binder: this stand-in when the binder is one, else null. */
    public static ReferrerBinder asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        Object local = binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof ReferrerBinder ? (ReferrerBinder) local : null;
    }

    @Override
    public Bundle getReferrer(Bundle request) throws RemoteException {
        if (request == null || request.getString("package_name") == null) {
            throw new RemoteException("package_name missing");
        }
        Bundle response = new Bundle();
        response.putString("install_referrer", referrer == null ? "" : referrer);
        response.putLong("referrer_click_timestamp_seconds", clickTimestampSeconds);
        response.putLong("install_begin_timestamp_seconds", installBeginTimestampSeconds);
        response.putBoolean("google_play_instant", false);
        return response;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
