package overlay;

import app.camera.ComponentHolder;

/**
 * A step posted for an offer-card window; kind 10 reads back the window's on-screen bounds after
 * its layout pass.
 */
public class OverlayTask implements Runnable {
    public final ComponentHolder holder;
    public final int kind;
    public final OverlayEntry entry;

    public OverlayTask(ComponentHolder holder, int kind, OverlayEntry entry) {
        this.holder = holder;
        this.kind = kind;
        this.entry = entry;
    }

    @Override
    public void run() {
        if (kind == 10) {
            holder.syncOverlayBounds(entry);
        }
    }
}
