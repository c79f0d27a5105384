// Stand-in for CameraX's FileOutputOptions.Builder under the name the code calls: its settings hold
// the output file and the size limit; build() gives the output options.
package app.tasks;

import camera.output.OutputSettings;
import camera.video.VideoOptions;

import java.io.File;

public final class RecorderBuilder {
    /** An OutputSettings; callers cast it. */
    public final Object settings;

    public RecorderBuilder(File file) {
        if (file == null) {
            throw new NullPointerException("File can't be null.");
        }
        this.settings = new OutputSettings(file);
    }

    public VideoOptions build() {
        OutputSettings values = (OutputSettings) settings;
        return new VideoOptions(values.file, values.fileSizeLimit);
    }
}
