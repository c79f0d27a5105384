// Stand-in for CameraX's VideoRecordEvent under the name the code calls: an event of one recording,
// with the recorder (the Recording) it comes from.
package camera.video;

public abstract class VideoEvent {
    public final VideoRecorder recorder;

    protected VideoEvent(VideoRecorder recorder) {
        this.recorder = recorder;
    }
}
