// Stand-in for the map library's error logger under the name the code calls; logs to android.util.Log.
package logging;

import android.util.Log;

public final class Logger2 {
    private Logger2() {
    }

    public static void log(Throwable error) {
        Log.e("Mbgl", String.valueOf(error.getMessage()), error);
    }
}
