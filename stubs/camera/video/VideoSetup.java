// Stand-in for CameraX Recorder's pending video setup under the name the code calls: the recorder it
// waits on, its two arguments, the retry count and whether it was cancelled.
package camera.video;

public final class VideoSetup {
    public final VideoRecorder recorder;
    public final Object primary;
    public final Object secondary;
    public int retryCount;
    public boolean cancelled;

    public VideoSetup(VideoRecorder recorder, Object primary, Object secondary) {
        this.recorder = recorder;
        this.primary = primary;
        this.secondary = secondary;
    }

    public void cancel() {
        this.cancelled = true;
    }
}
