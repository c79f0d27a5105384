// Stand-in for CameraX's AudioSource (the microphone side of the recorder) under the name the code
// calls: runs on its executor and can be released once.
package app.audio;

import java.util.concurrent.Executor;

public class AudioController {
    public final Executor executor;
    private boolean released;

    public AudioController(Executor executor) {
        this.executor = executor;
    }

    /** Stops the source for good; a second call does nothing. */
    public synchronized void release() {
        released = true;
    }

    public synchronized boolean isReleased() {
        return released;
    }
}
