// Stand-in for a Runnable the shrinker merged under this name (an int kind and a switch). Kind 24 is the
// "pulse" step of the tone preview: while the preview's generator is still set, it beeps again and reposts itself.
package T;

import android.media.ToneGenerator;
import android.os.Handler;


public final class b implements Runnable {
    /** Interval between pulse beeps, as the preview first posts this task. */
    public static final long PULSE_INTERVAL_MS = 190L;
    /** Length of one pulse beep. */
    public static final int PULSE_BEEP_MS = 120;

    public final Object owner;
    public final int kind;
    public final Object arg;

    public b(Object owner, int kind, Object arg) {
        this.owner = owner;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public void run() {
        if (kind != 24) {
            return;
        }
        // The owner is the app's tone-preview worker: its handler is in `first`, its generator in `second`,
        // and this task in `third` while the preview runs.
        app.tasks.OverlayWorker worker = (app.tasks.OverlayWorker) owner;
        if (!(worker.first instanceof Handler) || !(worker.second instanceof ToneGenerator) || worker.third != this) {
            return;
        }
        try {
            ((ToneGenerator) worker.second).startTone(ToneGenerator.TONE_PROP_BEEP, PULSE_BEEP_MS);
        } catch (RuntimeException e) {
            return;
        }
        ((Handler) worker.first).postDelayed(this, PULSE_INTERVAL_MS);
    }
}
