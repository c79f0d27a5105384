// Stand-in for CameraX's Threads.checkMainThread() under the name the code calls: fails off the main
// thread.
package app.threads;

import android.os.Looper;

public final class TraceLogger {
    private TraceLogger() {
    }

    public static void checkThread() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("Not in application's main thread");
        }
    }
}
