// Stand-in for CameraX's VideoRecordEvent.Finalize under the name the code calls: the recording has
// ended; code is CameraX's error (0 none, 1 unknown, 2 file size limit, 3 insufficient storage,
// 8 no valid data) and cause the error's cause, if any.
package camera.video;

public final class RecordingFinished extends VideoEvent {
    public final int code;
    public final Throwable cause;

    public RecordingFinished(VideoRecorder recorder, int code, Throwable cause) {
        super(recorder);
        this.code = code;
        this.cause = cause;
    }
}
