// Stand-in for CameraX's processing output surfaces under the name the code calls: the primary,
// extra and secondary surfaces, each completing its future once prepared.
package app.camera;

public class OutputSurfaces {
    public static final class Slot {
        public final java.util.concurrent.CompletableFuture<Object> future = new java.util.concurrent.CompletableFuture<>();
        public final Object surface;

        public Slot(Object surface) {
            this.surface = surface;
        }

        public void prepare() {
            future.complete(surface);
        }
    }

    public Slot primarySurface;
    public Slot extraSurface;
    public Slot secondarySurface;
    public final java.util.List<Object> outputs = new java.util.ArrayList<>();
}
