// Stand-in for CameraX's Threads helper under the shortened name the code calls.
package b2;

import android.os.Looper;

public final class v_2 {
    private v_2() {
    }

    // Throws unless called on the main thread.
    public static void a() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("Not in application's main thread");
        }
    }
}
