// Stand-in for CameraX's FileOutputOptions internal settings under the name the code calls: the
// output file and the file size limit in bytes (0 = no limit).
package camera.output;

import java.io.File;

public final class OutputSettings {
    public final File file;
    public long fileSizeLimit;

    public OutputSettings(File file) {
        this.file = file;
    }
}
