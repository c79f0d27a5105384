package app.overlay;

import br.com.obrevex.copilot.MainActivity;

/**
 * A MainActivity step posted to run a little later. Mode 0 resumes the copilot permission flow
 * (after the accessibility service reported itself ready).
 */
public final class DelayedAction implements Runnable {
    public final MainActivity activity;
    public final int mode;

    public DelayedAction(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        activity.continuePermissionFlow();
    }
}
