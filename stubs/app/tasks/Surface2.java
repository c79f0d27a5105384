// Stand-in for CameraX's DeferrableSurface under the name the code calls: a surface with a use count whose
// termination future completes once it is closed and no longer used.
package app.tasks;

import android.util.Log;
import android.view.Surface;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

public class Surface2 {
    public static final AtomicInteger usedCount = new AtomicInteger(0);
    public static final AtomicInteger totalCount = new AtomicInteger(0);

    public final Object lock = new Object();
    public boolean closed;
    public int useCount;
    public final CompletableFuture<Void> terminationFuture = new CompletableFuture<>();
    public final CompletableFuture<Surface> surfaceFuture = new CompletableFuture<>();

    public Surface2() {
        logCounts(usedCount.get(), totalCount.incrementAndGet(), "Surface created");
    }

    public Surface2(Surface surface) {
        this();
        surfaceFuture.complete(surface);
    }

    public void close() {
        synchronized (lock) {
            closed = true;
            refresh();
        }
    }

    /** Completes the termination future once the surface is closed and unused. */
    public void refresh() {
        synchronized (lock) {
            if (closed && useCount == 0) {
                terminationFuture.complete(null);
            }
        }
    }

    public void logCounts(int used, int total, String message) {
        Log.d("DeferrableSurface", message + "[total_surfaces=" + total + ", used_surfaces=" + used + "](" + this + "}");
    }
}
