// Stand-in for a settable future (CameraX's CallbackToFutureAdapter completer and its future) under
// the name the code calls: set / setException / cancel complete it once and run its listeners.
package future;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ResultSink implements StreamHandle {
    private final Object lock = new Object();
    private boolean done;
    private boolean cancelled;
    private Object value;
    private Throwable error;
    private final List<Object[]> listeners = new ArrayList<>();

    public boolean set(Object value) {
        return complete(value, null, false);
    }

    public boolean setException(Throwable error) {
        if (error == null) {
            throw new NullPointerException("error");
        }
        return complete(null, error, false);
    }

    public boolean setCancelled() {
        return complete(null, null, true);
    }

    private boolean complete(Object value, Throwable error, boolean cancelled) {
        List<Object[]> toRun;
        synchronized (this.lock) {
            if (this.done) {
                return false;
            }
            this.done = true;
            this.value = value;
            this.error = error;
            this.cancelled = cancelled;
            this.lock.notifyAll();
            toRun = new ArrayList<>(this.listeners);
            this.listeners.clear();
        }
        for (Object[] entry : toRun) {
            ((Executor) entry[1]).execute((Runnable) entry[0]);
        }
        return true;
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        synchronized (this.lock) {
            if (!this.done) {
                this.listeners.add(new Object[]{listener, executor});
                return;
            }
        }
        executor.execute(listener);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return complete(null, null, true);
    }

    @Override
    public boolean isCancelled() {
        synchronized (this.lock) {
            return this.cancelled;
        }
    }

    @Override
    public boolean isDone() {
        synchronized (this.lock) {
            return this.done;
        }
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        synchronized (this.lock) {
            while (!this.done) {
                this.lock.wait();
            }
            return result();
        }
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        synchronized (this.lock) {
            while (!this.done) {
                long left = deadline - System.nanoTime();
                if (left <= 0L) {
                    throw new TimeoutException();
                }
                TimeUnit.NANOSECONDS.timedWait(this.lock, left);
            }
            return result();
        }
    }

    private Object result() throws ExecutionException {
        if (this.cancelled) {
            throw new CancellationException("Task was cancelled.");
        }
        if (this.error != null) {
            throw new ExecutionException(this.error);
        }
        return this.value;
    }
}
