// Stand-in for the install referrer client's service connection under the name the code calls: the code only
// checks that there is one; with no Play Store here no service ever connects to it.
package app.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class ServiceHandle implements ServiceConnection {
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
