// Stand-in for CameraX's SurfaceOutputImpl under the name the code calls: the output surface handed to
// a processor, its close-request listener, and the completer told when it is closed.
package app.tasks2;

import android.view.Surface;

import app.camera3.SurfaceOutputEvent;
import app.function.ValueConsumer;
import app.futures.Completer;

import java.util.concurrent.Executor;

public final class SurfaceOutput {
    public final Surface surface;
    public Completer closeCompleter;
    private Executor listenerExecutor;
    private ValueConsumer listener;
    private boolean closed;

    public SurfaceOutput(Surface surface) {
        this.surface = surface;
    }

    /** Gives the surface; the listener hears (on the executor) when the output should be closed. */
    public synchronized Surface createSurface(Executor executor, ValueConsumer listener) {
        this.listenerExecutor = executor;
        this.listener = listener;
        return this.surface;
    }

    /** Asks the processor that took the surface to stop using it and close this output. */
    public void requestClose() {
        Executor executor;
        ValueConsumer target;
        synchronized (this) {
            if (this.closed || this.listener == null) {
                return;
            }
            executor = this.listenerExecutor;
            target = this.listener;
        }
        executor.execute(() -> target.accept(new SurfaceOutputEvent(this)));
    }

    public void close() {
        Completer completer;
        synchronized (this) {
            if (this.closed) {
                return;
            }
            this.closed = true;
            completer = this.closeCompleter;
        }
        if (completer != null) {
            completer.set(null);
        }
    }

    public synchronized boolean isClosed() {
        return this.closed;
    }
}
