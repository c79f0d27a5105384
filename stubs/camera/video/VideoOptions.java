// Stand-in for CameraX's FileOutputOptions under the name the code calls: the file a recording is
// written to and its size limit (0 = no limit).
package camera.video;

import java.io.File;

public final class VideoOptions implements VideoRecorder.Output {
    private final File file;
    private final long fileSizeLimit;

    public VideoOptions(File file, long fileSizeLimit) {
        this.file = file;
        this.fileSizeLimit = fileSizeLimit;
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public long getFileSizeLimit() {
        return fileSizeLimit;
    }
}
