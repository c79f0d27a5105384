// Stand-in for a settable result of CameraX (a completer that sets a value or a failure) under the
// name the code calls.
package app.futures;

import app.pending.PendingFuture;

public class ResultSink {
    public final PendingFuture future;

    public ResultSink() {
        this(new PendingFuture());
    }

    public ResultSink(PendingFuture future) {
        this.future = future;
    }

    public boolean set(Object value) {
        return future.set(value);
    }

    public boolean setException(Throwable thrown) {
        return future.setException(thrown);
    }
}
