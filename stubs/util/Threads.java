// Stand-in for CameraX's Threads under the name the code calls.
package util;

public class Threads {
    private Threads() {
    }

    public static void checkMainThread() {
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            throw new IllegalStateException("Not in application's main thread");
        }
    }
}
