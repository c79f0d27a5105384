// Stand-in for CameraX's VideoCapture use case under the name the code calls. A device part: it
// keeps its output, current stream handle and source state, and tells the output of changes.
package camera.video;

import usecases.PresenceHolder;

public class VideoStreamSession extends PresenceHolder {
    public static final int SOURCE_STATE_UNSET = 0;
    public static final int SOURCE_STATE_ACTIVE_STREAMING = 1;
    public static final int SOURCE_STATE_ACTIVE_NON_STREAMING = 2;
    public static final int SOURCE_STATE_INACTIVE = 3;

    private final VideoConfigSource output;
    /** The handle of the stream now open to the output; callbacks for older handles are ignored. */
    public Object streamHandle;
    public int sourceState = SOURCE_STATE_UNSET;
    /** How many times the stream was refreshed by update(). */
    public int updateCount;

    public VideoStreamSession(VideoConfigSource output) {
        this.output = output;
    }

    public VideoConfigSource getOutput() {
        return output;
    }

    /**
     * Refreshes the stream: a session that is attached and not inactive tells its output its
     * current state again.
     */
    public void update() {
        int state;
        synchronized (this) {
            updateCount++;
            state = sourceState;
        }
        if (isAttached() && state != SOURCE_STATE_UNSET && state != SOURCE_STATE_INACTIVE && output != null) {
            output.onSourceStateChanged(state);
        }
    }
}
