// Stand-in for a Runnable the shrinker merged under this name (an int kind and a switch). Kind 6 is the end of
// the tone preview: it stops the owner's preview as completed.
package b0;

public final class r_2 implements Runnable {
    public final int kind;
    public final Object owner;

    public r_2(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        if (kind != 6) {
            return;
        }
        // The owner is the app's tone-preview worker; its stopTone(message, completed) releases the
        // generator and tells the listener the preview ended.
        ((app.tasks.OverlayWorker) owner).stopTone(null, true);
    }
}
