package app.camera;

import app.camera3.SurfaceRequest;

/**
 * Runs one callback selected by kind. Kind 3 is the cancellation listener of an input surface
 * request: a cancelled request lets go of the surface it was given, so its release callback frees
 * the texture and surface.
 */
public final class callbackFactory implements Runnable {
    public final Object owner;
    public final int kind;
    public final Object argument;

    public callbackFactory(Object owner, int kind, Object argument) {
        this.owner = owner;
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3: {
                ((SurfaceRequest) this.argument).releaseSurface();
                return;
            }
            default:
                // Kind 6 (ReceiptImageTask's crop continuation) and kind 7 (JourneyBubbleService's
                // quick launcher callback) are the app's own branches and are not written yet.
                throw new IllegalStateException("callbackFactory kind " + this.kind + " is not implemented");
        }
    }
}
