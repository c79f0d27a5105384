// Stand-in for androidx.concurrent's CallbackToFutureAdapter under the name the code calls: makes a
// future and hands its completer to the resolver, which completes it later (or at once by throwing).
package app.support;

import app.completer.CompleterCallback;
import app.completer.ResultSink;
import app.concurrent.SessionFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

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
    public static final class SettableFuture implements SessionFuture<Object>, ResultSink {
        private final Object lock = new Object();
        private final List<Runnable> listeners = new ArrayList<>();
        private boolean done;
        private boolean cancelled;
        private Object value;
        private Throwable failure;
        volatile Object tag;

        @Override
        public boolean set(Object result) {
            return finish(result, null, false);
        }

        @Override
        public boolean setException(Throwable t) {
            return finish(null, t, false);
        }

        @Override
        public boolean setCancelled() {
            return finish(null, new CancellationException("Future was cancelled"), true);
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return setCancelled();
        }

        private boolean finish(Object result, Throwable t, boolean cancel) {
            List<Runnable> toRun;
            synchronized (lock) {
                if (done) {
                    return false;
                }
                done = true;
                cancelled = cancel;
                value = result;
                failure = t;
                toRun = new ArrayList<>(listeners);
                listeners.clear();
                lock.notifyAll();
            }
            for (Runnable r : toRun) {
                r.run();
            }
            return true;
        }

        @Override
        public void addListener(Runnable listener, Executor executor) {
            Runnable task = () -> executor.execute(listener);
            synchronized (lock) {
                if (!done) {
                    listeners.add(task);
                    return;
                }
            }
            task.run();
        }

        @Override
        public boolean isCancelled() {
            synchronized (lock) {
                return cancelled;
            }
        }

        @Override
        public boolean isDone() {
            synchronized (lock) {
                return done;
            }
        }

        @Override
        public Object get() throws InterruptedException, ExecutionException {
            synchronized (lock) {
                while (!done) {
                    lock.wait();
                }
                return outcome();
            }
        }

        @Override
        public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            long deadline = System.nanoTime() + unit.toNanos(timeout);
            synchronized (lock) {
                while (!done) {
                    long left = deadline - System.nanoTime();
                    if (left <= 0) {
                        throw new TimeoutException();
                    }
                    TimeUnit.NANOSECONDS.timedWait(lock, left);
                }
                return outcome();
            }
        }

        private Object outcome() throws ExecutionException {
            if (cancelled) {
                throw (CancellationException) failure;
            }
            if (failure != null) {
                throw new ExecutionException(failure);
            }
            return value;
        }

        @Override
        public String toString() {
            return "CallbackToFutureAdapter[tag=[" + tag + "]]";
        }
    }
}
