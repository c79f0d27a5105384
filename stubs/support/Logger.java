// Stand-in for CameraX's Logger under the name the code calls; hands on to android.util.Log.
package support;

public class Logger {
    private Logger() {
    }

    public static void logDebug(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void logWarning(String tag, String message, Throwable t) {
        android.util.Log.w(tag, message, t);
    }

    public static void logError(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
