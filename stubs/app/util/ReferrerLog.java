// Stand-in for the install referrer library's logger under the name the code calls.
package app.util;

import android.util.Log;

public final class ReferrerLog {
    private ReferrerLog() {
    }

    public static void warn(String message) {
        Log.w("InstallReferrerClient", message);
    }
}
