// Stand-in for MapLibre's FileSource (the tile and style cache): one per process, counting activations.
package org.maplibre.android.storage;

import android.content.Context;

public class FileSource {
    private static FileSource instance;

    public final Context context;
    public int activeCount;

    private FileSource(Context context) {
        this.context = context;
    }

    // The process's file source.
    public static synchronized FileSource b(Context context) {
        if (instance == null) {
            instance = new FileSource(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public synchronized void activate() {
        activeCount++;
    }

    public synchronized void deactivate() {
        if (activeCount > 0) {
            activeCount--;
        }
    }

}
