package app.overlay;

import java.io.File;
import java.util.function.ToLongFunction;

/** A file's last-modified time, the key the evidence files are sorted by. */
public final class ModifiedTimeComparator implements ToLongFunction<File> {
    @Override
    public final long applyAsLong(File file) {
        return file.lastModified();
    }
}
