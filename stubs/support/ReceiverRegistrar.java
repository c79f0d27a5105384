// Stand-in for androidx.core's ContextCompat under the name the code calls: registering a receiver of
// the app's own broadcasts (app.receivers.ReceiverRegistrar) and checking a permission.
package support;

import android.content.Context;
import android.os.Process;

public final class ReceiverRegistrar extends app.receivers.ReceiverRegistrar {
    private ReceiverRegistrar() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
