/*
 * Runnable that, through the service of its ScreenshotCallback owner, requests a capture for the
 * package name and value and then discards the given CellDetails.
 */
package app.overlay;

import br.com.obrevex.copilot.OfferAccessibilityService;

public final class OfferDispatchTask implements Runnable {
    public final int mode;
    public final ScreenshotCallback owner;
    public final String packageName;
    public final String value;
    public final CellDetails result;

    public OfferDispatchTask(ScreenshotCallback owner, String packageName, String value,
                             CellDetails result, int n) {
        // The last constructor argument is kept as mode, which selects the branch in run.
        this.mode = n;
        this.owner = owner;
        this.packageName = packageName;
        this.value = value;
        this.result = result;
    }

    @Override
    public final void run() {
        CellDetails data = result;
        String value = this.value;
        String source = packageName;
        ScreenshotCallback owner = this.owner;
        // Mode 0 and every other mode issue the same two calls, in this order.
        switch (this.mode) {
            case 0:
                OfferAccessibilityService service = owner.service;
                service.requestCapture(source, value);
                owner.service.discardCapture(data);
                return;
            default:
                OfferAccessibilityService service2 = owner.service;
                service2.requestCapture(source, value);
                owner.service.discardCapture(data);
                return;
        }
    }
}
