// Stand-in for CameraX's Recorder.RecordingRecord under the name the code calls: the output file and
// how much was written to it.
package video;

public class RecordingRecord {
    public final java.io.File outputFile;
    public long bytesWritten;

    public RecordingRecord(java.io.File outputFile) {
        this.outputFile = outputFile;
    }
}
