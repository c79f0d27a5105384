// Stand-in for CameraX's ImmediateFuture under the name the code calls: a future that is done from
// the start; kind 0 holds a value, any other kind holds the failure it was made with.
package app.futures;

import app.concurrent.SessionFuture;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class FailedFuture implements SessionFuture<Object> {
    public final int kind;
    private final Object value;
    private final Throwable failure;

    public FailedFuture(int kind, Object valueOrFailure) {
        this.kind = kind;
        if (kind == 0) {
            this.value = valueOrFailure;
            this.failure = null;
        } else {
            this.value = null;
            this.failure = (Throwable) valueOrFailure;
        }
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        executor.execute(listener);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public Object get() throws ExecutionException {
        if (failure instanceof CancellationException) {
            throw (CancellationException) failure;
        }
        if (failure != null) {
            throw new ExecutionException(failure);
        }
        return value;
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws ExecutionException {
        return get();
    }

    @Override
    public String toString() {
        return failure != null ? super.toString() + "[status=FAILURE, cause=[" + failure + "]]"
                : super.toString() + "[status=SUCCESS, result=[" + value + "]]";
    }
}
