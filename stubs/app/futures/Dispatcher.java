// Stand-in for CameraX's Futures helpers under the name the code calls: addCallback tells a callback a
// future's outcome on an executor; nonCancellable wraps a future so cancelling the wrapper does nothing.
package app.futures;

import app.concurrent.SessionFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class Dispatcher {
    /** CameraX's FutureCallback: told the value, or the failure, of the future it waits on. */
    public interface FutureCallback {
        void onSuccess(Object result);

        void onFailure(Throwable t);
    }

    private Dispatcher() {
    }

    /** When the future is done, tells the callback its value or failure, on the executor. */
    public static void addCallback(SessionFuture future, FutureCallback callback, Executor executor) {
        if (callback == null) {
            throw new NullPointerException("callback");
        }
        future.addListener(() -> {
            FutureCallback cb = callback;
            Object value;
            try {
                value = future.get();
            } catch (ExecutionException e) {
                cb.onFailure(e.getCause() == null ? e : e.getCause());
                return;
            } catch (InterruptedException | RuntimeException | Error e) {
                cb.onFailure(e);
                return;
            }
            cb.onSuccess(value);
        }, executor);
    }

    public static SessionFuture nonCancellable(SessionFuture future) {
        if (future.isDone()) {
            return future;
        }
        return new SessionFuture<Object>() {
            @Override
            public void addListener(Runnable listener, Executor executor) {
                future.addListener(listener, executor);
            }

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return future.isCancelled();
            }

            @Override
            public boolean isDone() {
                return future.isDone();
            }

            @Override
            public Object get() throws InterruptedException, ExecutionException {
                return future.get();
            }

            @Override
            public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
                return future.get(timeout, unit);
            }
        };
    }
}
