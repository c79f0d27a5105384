// Stand-in for an AIDL interface of Play services under the name the code calls: an object that has
// a binder to send across processes.
package app.remote;

import android.os.IInterface;

public interface RemoteObject extends IInterface {
}
