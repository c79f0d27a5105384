// Stand-in for CameraX's SurfaceEdge (a stream between two processing nodes) under the name the code calls.
package K;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Size;

import app.tasks.AngleMath;
import app.tasks.StreamConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class o_2 {
    public final int targets;
    public final int format;
    /** The sensor-to-buffer transform. */
    public final Matrix b;
    /** Whether the stream has a camera transform. */
    public final boolean c;
    /** Whether the stream is mirrored. */
    public final boolean e;
    /** The stream spec. */
    public final StreamConfig g;
    public final Rect cropRect;
    /** The rotation in degrees. */
    public final int i;
    public final int targetRotation;
    /** Whether a consumer has been linked. */
    public boolean j;
    /** The deferrable surface of the edge. */
    public final n_2 l;
    public boolean closed;
    private final List<Runnable> invalidatedListeners = new ArrayList<>();

    public o_2(int targets, int format, StreamConfig streamSpec, Matrix sensorToBuffer, boolean hasCameraTransform,
            Rect cropRect, int rotationDegrees, int targetRotation, boolean mirroring) {
        this.targets = targets;
        this.format = format;
        this.g = streamSpec;
        this.b = sensorToBuffer;
        this.c = hasCameraTransform;
        this.cropRect = cropRect;
        this.i = rotationDegrees;
        this.targetRotation = targetRotation;
        this.e = mirroring;
        this.l = new n_2();
    }

    /** addOnInvalidatedListener */
    public void a(Runnable listener) {
        invalidatedListeners.add(listener);
    }

    public void invalidate() {
        for (Runnable listener : new ArrayList<>(invalidatedListeners)) {
            listener.run();
        }
    }

    /** checkNotClosed */
    public void b() {
        if (closed) {
            throw new IllegalStateException("Edge is already closed.");
        }
    }

    public void close() {
        closed = true;
        l.close();
    }

    /** createSurfaceRequest: a request whose surface, once provided, becomes this edge's surface. */
    public SurfaceRequest d(AngleMath camera, boolean primary) {
        b();
        SurfaceRequest request = new SurfaceRequest(g.resolution, camera, primary, this);
        request.surface.thenAccept(l::setProvider);
        return request;
    }

    /** A request for a surface of the given resolution for a camera. */
    public static final class SurfaceRequest {
        public final Size resolution;
        public final AngleMath camera;
        public final boolean primary;
        public final o_2 edge;
        public final CompletableFuture<android.view.Surface> surface = new CompletableFuture<>();

        SurfaceRequest(Size resolution, AngleMath camera, boolean primary, o_2 edge) {
            this.resolution = resolution;
            this.camera = camera;
            this.primary = primary;
            this.edge = edge;
        }

        public void provideSurface(android.view.Surface provided) {
            surface.complete(provided);
        }
    }
}
