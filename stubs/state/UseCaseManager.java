// Stand-in for Camera2CameraImpl's state machine under the name the code calls (a device: no camera
// opens; `state` moves as reopen() and finish() are called).
package state;

public final class UseCaseManager {
    public static final int CLOSED = 0;
    public static final int OPENING = 2;
    public static final int OPENED = 3;
    public static final int CLOSING = 4;
    public static final int RELEASING = 5;
    public static final int RELEASED = 6;
    public static final int REOPENING = 10;

    public int state = CLOSED;
    public int reopenCount;

    public void reopen() {
        this.reopenCount++;
        this.state = OPENED;
    }

    /** Ends a close or release in progress; `abort` marks it as not completed normally. */
    public void finish(boolean abort) {
        if (this.state == CLOSING) {
            this.state = CLOSED;
        } else if (this.state == RELEASING) {
            this.state = RELEASED;
        }
    }
}
