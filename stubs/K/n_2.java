// Stand-in for CameraX's SettableSurface (a deferrable surface whose Surface is provided later) under the name
// the code calls.
package K;

import android.view.Surface;

import java.util.concurrent.CompletableFuture;

public class n_2 {
    private final CompletableFuture<Surface> surface = new CompletableFuture<>();

    /** getSurface(): completes once a surface is provided. */
    public CompletableFuture<Surface> c() {
        return surface;
    }

    public boolean setProvider(Surface provided) {
        return surface.complete(provided);
    }

    public void close() {
        surface.completeExceptionally(new IllegalStateException("DeferrableSurface already closed."));
    }
}
