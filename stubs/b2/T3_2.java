// Stand-in for androidx.core's ContextCompat.checkSelfPermission under the shortened name the code
// calls.
package b2;

import android.content.Context;
import android.os.Process;

public final class T3_2 {
    private T3_2() {
    }

    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
