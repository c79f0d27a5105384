// Stand-in for androidx.concurrent's CallbackToFutureAdapter under the name the code calls: makes a
// future and hands its completer to the resolver, which completes it later (or at once by throwing).
package app.support;

import app.completer.CompleterCallback;
import app.completer.ResultSink;
import app.concurrent.SessionFuture;
import app.pending.PendingFuture;

public final class CallbackFutures {
    private CallbackFutures() {
    }

    public static SessionFuture getFuture(CompleterCallback resolver) {
        SettableFuture future = new SettableFuture();
        try {
            Object tag = resolver.complete(future);
            if (tag != null) {
                future.tag = tag;
            }
        } catch (Exception e) {
            future.setException(e);
        }
        return future;
    }

    /** A future completed through its ResultSink side; listeners run once, on their executors. */
    public static final class SettableFuture extends PendingFuture implements SessionFuture<Object>, ResultSink {
        volatile Object tag;

        @Override
        public boolean setCancelled() {
            return cancel(true);
        }

        @Override
        public String toString() {
            return "CallbackToFutureAdapter[tag=[" + tag + "]]";
        }
    }
}
