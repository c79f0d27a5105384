/*
 * Passes a pending screen-flash clear on to a parent wrapper, with the pending flag guarded by a
 * private lock.
 */
package app.usecase;

import app.collect.Logger2;

public final class ScreenFlashWrapper {
    public final ScreenFlashWrapper parent;
    public final Object lock;
    public boolean pendingClear;

    public ScreenFlashWrapper(ScreenFlashWrapper screenFlashWrapper) {
        this.parent = screenFlashWrapper;
        this.lock = new Object();
    }

    /**
     * The work is forwarded only when a clear is pending. If there is no parent, only a warning is
     * logged. The flag is reset afterwards in every branch. The parent's method is called while
     * this wrapper's lock is still held.
     */
    public final void completePendingScreenFlashClear() {
        synchronized (this.lock) {
            if (this.pendingClear) {
                ScreenFlashWrapper screenFlashWrapper = this.parent;
                if (screenFlashWrapper != null) {
                    screenFlashWrapper.completePendingScreenFlashClear();
                } else {
                    Logger2.warn("ScreenFlashWrapper", "completePendingScreenFlashClear: screenFlash is null!");
                }
            } else {
                Logger2.debug("ScreenFlashWrapper", "completePendingScreenFlashClear: none pending!");
            }
            this.pendingClear = false;
        }
    }

    public final void awaitPendingClear() {
        synchronized (this.lock) {
        }
    }
}
