// Stand-in for CameraX's AudioSource under the name the code calls (a device: no microphone is read;
// the state moves CONFIGURED 1, STARTED 2, RELEASED 3 as the calls ask).
package audio;

public final class AudioInput {
    public int state = 1;
    public boolean pendingStop;
    public boolean capturing;

    public void start() {
        if (this.state == 1) {
            setState(2);
            this.capturing = true;
        }
    }

    public void setState(int state) {
        this.state = state;
    }

    public void stopCapture() {
        this.capturing = false;
    }

    /** Applies a stop recorded while started: back to CONFIGURED with capture stopped. */
    public void applyPending() {
        if (this.pendingStop && this.state == 2) {
            this.pendingStop = false;
            setState(1);
            stopCapture();
        }
    }

    public void release() {
        stopCapture();
        setState(3);
    }
}
