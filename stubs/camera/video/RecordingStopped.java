// Stand-in for CameraX's VideoRecordEvent.Start under the name the code calls: the recording has
// started writing its output.
package camera.video;

public final class RecordingStopped extends VideoEvent {
    public RecordingStopped(VideoRecorder recorder) {
        super(recorder);
    }
}
