// Stand-in for CameraX's SynchronizedCaptureSession (the opener of one capture session) under the name
// the code calls: lock, handler, openers repository, pending open future, surfaces, disable switch.
package app.opener;

import android.os.Handler;
import android.util.Log;

import app.completer.ResultSink;
import app.concurrent.SessionFuture;

import java.util.List;

public class SessionOpener {
    /** The device quirk that asks for other openers to be stopped before one starts. */
    public static final class Quirks {
        public final boolean enabled;

        public Quirks(boolean enabled) {
            this.enabled = enabled;
        }
    }

    public final Object lock = new Object();
    public final TripMetrics metrics;
    public final Handler handler;
    public final Quirks quirks;
    public boolean disabled;
    public SessionFuture sessionFuture;
    public List surfaces;
    public ResultSink completer;

    public SessionOpener(TripMetrics metrics, Handler handler, boolean closeOthersFirst) {
        this.metrics = metrics;
        this.handler = handler;
        this.quirks = new Quirks(closeOthersFirst);
    }

    public void log(String message) {
        Log.d("SyncCaptureSessionBase", "[" + this + "] " + message);
    }

    /** Disables the opener and cancels a pending open; true when no open was under way. */
    public boolean stop() {
        SessionFuture pending;
        synchronized (lock) {
            if (disabled) {
                return true;
            }
            disabled = true;
            pending = sessionFuture;
        }
        boolean idle = pending == null || pending.isDone();
        if (pending != null) {
            pending.cancel(true);
        }
        metrics.removeOpener(this);
        return idle;
    }
}
