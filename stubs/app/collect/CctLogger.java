// Stand-in for datatransport's Logging helper under the name the code calls: logs under "TRuntime.<tag>".
package app.collect;

import android.util.Log;

public final class CctLogger {
    private CctLogger() {
    }

    private static String tag(String tag) {
        return "TRuntime.".concat(tag);
    }

    public static void debug(String tag, String format, Object arg) {
        String full = tag(tag);
        if (Log.isLoggable(full, Log.DEBUG)) {
            Log.d(full, String.format(format, arg));
        }
    }

    public static void error(String tag, String message, Throwable thrown) {
        String full = tag(tag);
        if (Log.isLoggable(full, Log.ERROR)) {
            Log.e(full, message, thrown);
        }
    }
}
