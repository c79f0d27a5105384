// Stand-in for a cancellable future wrapper (Guava's ForwardingListenableFuture) under the name the
// code calls: the wrapped future and cancel(mayInterrupt) handed on to it.
package app.timer;

import java.util.concurrent.Future;

public final class TimeoutFuture implements TimeoutTask {
    public final Future<?> future;

    public TimeoutFuture(Future<?> future) {
        this.future = future;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }
}
