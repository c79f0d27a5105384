package app.overlay;

import android.os.Process;

/**
 * The first task on the siren's executor: its thread runs at audio priority, so the alarm is
 * prepared without delay once an alert comes.
 */
public final class DeferredInit {
    public static void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
    }
}
