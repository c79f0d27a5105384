// Stand-in for the install referrer client's service connection under the name the code calls: it
// keeps the referrer interface of the service it was connected to, and drops it on disconnect.
package app.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.referrer.ReferrerBinder;
import app.referrer.ReferrerStub;

public class ServiceHandle implements ServiceConnection {
    public volatile ReferrerBinder service;
    public volatile boolean connected;

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = ReferrerStub.asInterface(binder);
        connected = service != null;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
        connected = false;
    }
}
