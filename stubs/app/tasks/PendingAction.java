// Stand-in for CameraX's DeferrableSurface use counting under the name the code calls: execute()
// takes one use of the surface (failing once it is closed), undo() gives one back.
package app.tasks;

public class PendingAction {
    private final Object lock = new Object();
    private int useCount;
    private boolean closed;

    public void execute() throws CaptureException {
        synchronized (lock) {
            if (closed) {
                throw new CaptureException("Cannot begin use on a closed surface.", this);
            }
            useCount++;
        }
    }

    public void undo() {
        synchronized (lock) {
            if (useCount == 0) {
                throw new IllegalStateException("Decrementing use count occurs more times than incrementing");
            }
            useCount--;
        }
    }

    public void close() {
        synchronized (lock) {
            closed = true;
        }
    }

    public boolean isClosed() {
        synchronized (lock) {
            return closed;
        }
    }
}
