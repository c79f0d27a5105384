// Stand-in for CameraX's Logger under the name the code calls; hands on to android.util.Log.
package app.collect;

import android.util.Log;

public final class V_2 {
    private V_2() {
    }

    /** d(tag, message) */
    public static void a(String tag, String message) {
        Log.d(tag, message);
    }
}
