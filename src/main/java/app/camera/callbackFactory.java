package app.camera;

import app.camera3.SurfaceRequest;

/**
 * Runs one callback selected by kind. Kind 3 is the cancellation listener of an input surface
 * request: a cancelled request lets go of the surface it was given, so its release callback frees
 * the texture and surface. Kind 6 is ReceiptImageTask's last step (a task continuation).
 */
public final class callbackFactory implements Runnable, g2.a_2 {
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
            case 7: {
                // The quick launcher's form closed: the panel it hid shows again and its data is
                // loaded again, for the same account only.
                br.com.obrevex.copilot.JourneyBubbleService service = (br.com.obrevex.copilot.JourneyBubbleService) this.owner;
                if (service.overlayPanel != null && this.argument.equals(service.accountScope)) {
                    service.overlayPanel.setVisibility(android.view.View.VISIBLE);
                    service.scheduleSnapshotLoad();
                }
                return;
            }
            default:
                throw new IllegalStateException("callbackFactory kind " + this.kind + " runs as a continuation");
        }
    }

    /**
     * Kind 6, ReceiptImageTask's last step: the crops' summary (when they gave one) becomes the
     * request's pendingSummary, and the task's result is the first reading's OCR result (argument).
     */
    @Override
    public final Object a(g2.k_2 task) {
        if (task.h() && task.f() instanceof app.overlay.OfferSummary) ((ocr.OcrRequest) this.owner).pendingSummary = task.f();
        return this.argument;
    }
}
