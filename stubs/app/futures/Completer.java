// Stand-in for androidx.concurrent's CallbackToFutureAdapter.Completer under the name the code calls;
// a ResultSink, as the code hands completers on to tasks that set a ResultSink.
package app.futures;

import app.pending.PendingFuture;

public class Completer extends ResultSink {
    public Completer() {
        super();
    }

    public Completer(PendingFuture future) {
        super(future);
    }

    public boolean setCancelled() {
        return future.cancel(true);
    }
}
