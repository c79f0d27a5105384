// Stand-in for CameraX's MainThreadAsyncHandler under the name the code calls: one Handler on the main
// looper.
package handler;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadHandler {
    private static volatile Handler handler;

    private MainThreadHandler() {
    }

    public static Handler get() {
        Handler current = handler;
        if (current == null) {
            synchronized (MainThreadHandler.class) {
                current = handler;
                if (current == null) {
                    current = new Handler(Looper.getMainLooper());
                    handler = current;
                }
            }
        }
        return current;
    }
}
