// Stand-in for CameraX's VideoRecordEvent.Status under the name the code calls: the recording's
// statistics so far (RecordingStats: recorded duration in nanoseconds and bytes).
package camera.video;

public final class RecordingStatus extends VideoEvent {
    /** Stand-in for CameraX's RecordingStats. */
    public static final class Timing {
        public final long nanos;
        public final long bytes;

        public Timing(long nanos, long bytes) {
            this.nanos = nanos;
            this.bytes = bytes;
        }
    }

    public final Timing timing;

    public RecordingStatus(VideoRecorder recorder, long nanos, long bytes) {
        super(recorder);
        this.timing = new Timing(nanos, bytes);
    }
}
