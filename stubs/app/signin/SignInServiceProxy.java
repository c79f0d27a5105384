// Stand-in for Play services' sign-in service proxy (the client end of the ISignInService binder):
// it keeps the remote binder and the interface descriptor it speaks.
package app.signin;

import android.os.IBinder;
import android.os.IInterface;

public class SignInServiceProxy implements IInterface {
    public final IBinder remote;
    public final String descriptor;
    public final int kind;

    public SignInServiceProxy(IBinder remote, String descriptor, int kind) {
        this.remote = remote;
        this.descriptor = descriptor;
        this.kind = kind;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
