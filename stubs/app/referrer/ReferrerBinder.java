// Stand-in for the install referrer service interface (IGetInstallReferrerService) under the name the
// code calls: asked with the caller's package name, it answers the referrer details in a Bundle.
package app.referrer;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface ReferrerBinder extends IInterface {
    Bundle getReferrer(Bundle request) throws RemoteException;
}
