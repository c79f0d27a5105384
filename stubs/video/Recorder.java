// Stand-in for CameraX's Recorder under the name the code calls (a device stand-in): keeps the audio
// state, the pending data and the muxer, and writes audio samples to the record's file.
package video;

public class Recorder {
    public app.camera.OutputConfig outputConfig;
    public int audioState;
    public android.media.MediaMuxer muxer;
    public boolean stopping;
    public final java.util.ArrayDeque<Object> audioQueue = new java.util.ArrayDeque<>();
    public final Buffer audioBuffer = new Buffer();
    public Object pendingVideoData;
    public Throwable audioErrorCause;

    /** The cached audio waiting for the muxer. */
    public final class Buffer {
        public void enqueue(Object data) {
            audioQueue.add(data);
        }
    }

    public void setupAndStartMuxer(RecordingRecord record) {
        try {
            muxer = new android.media.MediaMuxer(record.outputFile.getPath(), android.media.MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (java.io.IOException | RuntimeException e) {
            audioErrorCause = e;
            return;
        }
        while (!audioQueue.isEmpty()) {
            writeAudioData((encoder.EncodedData) audioQueue.poll(), record);
        }
    }

    public void writeAudioData(encoder.EncodedData data, RecordingRecord record) {
        java.nio.ByteBuffer buffer = data.getByteBuffer();
        record.bytesWritten += buffer == null ? 0 : buffer.remaining();
    }
}
