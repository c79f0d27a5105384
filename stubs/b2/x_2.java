// Stand-in for CameraX's CameraXExecutors under the shortened name the code calls.
package b2;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class x_2 {
    private static volatile Executor mainThread;

    private x_2() {
    }

    // An executor running tasks on the main thread.
    public static Executor c() {
        if (mainThread == null) {
            synchronized (x_2.class) {
                if (mainThread == null) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    mainThread = handler::post;
                }
            }
        }
        return mainThread;
    }
}
