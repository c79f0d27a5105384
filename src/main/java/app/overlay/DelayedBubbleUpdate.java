/*
 * Continues a waitForSemaphore sequence: each run calls it again with the same message, deadline
 * and mode and the step raised by one, so a task made with step 0 calls it with step 1.
 */
package app.overlay;

import br.com.obrevex.copilot.JourneyBubbleService;

public final class DelayedBubbleUpdate implements Runnable {
    public final long deadlineMillis;
    public final String message;
    public final int mode;
    public final JourneyBubbleService service;
    public final int step;

    public DelayedBubbleUpdate(JourneyBubbleService service, String message, long deadlineMillis, int step, int mode) {
        this.service = service;
        this.message = message;
        this.deadlineMillis = deadlineMillis;
        this.step = step;
        this.mode = mode;
    }

    @Override
    public final void run() {
        this.service.waitForSemaphore(this.message, this.deadlineMillis, this.step + 1, this.mode);
    }
}
