// Stand-in for CameraX's SurfaceRequest under the name the code calls: the wanted resolution, the
// surface provided for it, and the listeners told on cancellation or on the surface's release.
package app.camera3;

import android.util.Size;
import android.view.Surface;

import app.function.ValueConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class SurfaceRequest {
    public final Size resolution;
    public final boolean primary;
    private final List<Runnable> cancellationListeners = new ArrayList<>();
    private Surface surface;
    private Executor releaseExecutor;
    private ValueConsumer releaseCallback;
    private boolean cancelled;
    private boolean released;

    public SurfaceRequest(Size resolution, boolean primary) {
        this.resolution = resolution;
        this.primary = primary;
    }

    /** The listener runs on the executor when the request is cancelled (at once if it already was). */
    public void addCancellationListener(Executor executor, Runnable listener) {
        Runnable task = () -> executor.execute(listener);
        synchronized (this) {
            if (!cancelled) {
                cancellationListeners.add(task);
                return;
            }
        }
        task.run();
    }

    /** Hands the surface over; the callback gets this request when the surface is no longer used. */
    public void provideSurface(Surface surface, Executor executor, ValueConsumer callback) {
        synchronized (this) {
            if (this.surface != null || cancelled) {
                executor.execute(() -> callback.accept(this));
                return;
            }
            this.surface = surface;
            this.releaseExecutor = executor;
            this.releaseCallback = callback;
        }
    }

    public synchronized Surface getSurface() {
        return surface;
    }

    public void cancel() {
        List<Runnable> toRun;
        synchronized (this) {
            if (cancelled) {
                return;
            }
            cancelled = true;
            toRun = new ArrayList<>(cancellationListeners);
            cancellationListeners.clear();
        }
        for (Runnable listener : toRun) {
            listener.run();
        }
    }

    /** The camera is done with the provided surface. */
    public void releaseSurface() {
        Executor executor;
        ValueConsumer callback;
        synchronized (this) {
            if (released || surface == null) {
                return;
            }
            released = true;
            executor = releaseExecutor;
            callback = releaseCallback;
        }
        executor.execute(() -> callback.accept(this));
    }
}
