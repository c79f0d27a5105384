// Stand-in for CameraX's CameraCaptureResult under the name the code calls: the 3A states and
// timestamp of one capture.
package app.tasks;

public interface PlayTask {
    AfState getAfState();

    AeState getAeState();

    AwbState getAwbState();

    /** The sensor timestamp of the capture, in nanoseconds. */
    long getTime();

    /** What identifies this result among a session's results (the frame number). */
    Object key();
}
