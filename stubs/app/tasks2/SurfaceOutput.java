// Stand-in for CameraX's SurfaceOutputImpl under the name the code calls: the output surface handed to
// a processor and the completer told when it is closed.
package app.tasks2;

import android.view.Surface;

import app.function.ValueConsumer;
import app.futures.Completer;

import java.util.concurrent.Executor;

public final class SurfaceOutput {
    public final Surface surface;
    public Completer closeCompleter;
    private boolean closed;

    public SurfaceOutput(Surface surface) {
        this.surface = surface;
    }

    /** Gives the surface; nothing here asks the output to close, so the listener is not told. */
    public synchronized Surface createSurface(Executor executor, ValueConsumer listener) {
        return this.surface;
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
