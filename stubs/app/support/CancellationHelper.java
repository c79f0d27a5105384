// Stand-in for the androidx credentials controller's cancel-or-callback helper under the name the code
// calls: runs the callback unless the request's signal is already cancelled.
package app.support;

import android.os.CancellationSignal;
import android.util.Log;

import app.functions.NoArgFunction;

public final class CancellationHelper {
    private CancellationHelper() {
    }

    public static void run(CancellationSignal signal, NoArgFunction callback) {
        if (signal != null && signal.isCanceled()) {
            Log.i("CredProviderController", "the flow has been canceled");
            return;
        }
        callback.invoke();
    }
}
