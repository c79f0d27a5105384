package app.overlay;

public final class OcrBranchTask implements Runnable {
    public final int branch;
    public final ScreenshotCallback owner;
    public final CellDetails request;

    public OcrBranchTask(ScreenshotCallback owner, CellDetails request, int branch) {
        this.branch = branch;
        this.owner = owner;
        this.request = request;
    }

    @Override
    public final void run() {
        CellDetails details = request;
        ScreenshotCallback receiver = owner;
        // Every branch value, including unknown ones, ends in discardCapture for the request. The
        // branch chosen therefore never changes the effect.
        switch (branch) {
            case 0:
                receiver.service.discardCapture(details);
                return;
            case 1:
                receiver.service.discardCapture(details);
                return;
            case 2:
                receiver.service.discardCapture(details);
                return;
            default:
                receiver.service.discardCapture(details);
                return;
        }
    }
}
