// Stand-in for CameraX's Logger under the name the code calls: debug and warning lines through
// android.util.Log.
package app.collect;

import android.util.Log;

public final class VolumeTask {
    private VolumeTask() {
    }

    public static void debug(String tag, String message) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if (Log.isLoggable(tag, Log.WARN)) {
            Log.w(tag, message);
        }
    }
}
