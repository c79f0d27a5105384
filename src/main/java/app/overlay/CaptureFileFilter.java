package app.overlay;

import java.io.File;
import java.io.FileFilter;

/**
 * The files of the offer evidence folder, by kind: 0, 3 and 4 the metadata (".json"), 1 the
 * half-written ones (".tmp"), 2 the images (".jpg").
 */
public final class CaptureFileFilter implements FileFilter {
    public final int kind;

    public CaptureFileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean accept(File file) {
        if (!file.isFile()) return false;
        String name = file.getName();
        switch (this.kind) {
            case 0:
            case 3:
            case 4:
                return name.endsWith(".json");
            case 1:
                return name.endsWith(".tmp");
            default:
                return name.endsWith(".jpg");
        }
    }
}
