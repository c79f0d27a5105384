// Stand-in for Play services' Task under the name the code calls: completes once with a result or
// an exception, then hands itself to each queued CallbackTask on its executor.
package tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class DrainEvent {
    private final Object lock = new Object();
    private boolean complete;
    private boolean canceled;
    private Object result;
    private Exception exception;
    private final List<Object[]> listeners = new ArrayList<>();

    public static DrainEvent forResult(Object result) {
        DrainEvent task = new DrainEvent();
        task.setResult(result);
        return task;
    }

    public static DrainEvent forException(Exception exception) {
        DrainEvent task = new DrainEvent();
        task.setException(exception);
        return task;
    }

    public boolean isComplete() {
        synchronized (this.lock) {
            return this.complete;
        }
    }

    public boolean isCanceled() {
        synchronized (this.lock) {
            return this.canceled;
        }
    }

    public boolean isSuccessful() {
        synchronized (this.lock) {
            return this.complete && !this.canceled && this.exception == null;
        }
    }

    public Object getResult() {
        synchronized (this.lock) {
            if (!this.complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (this.canceled) {
                throw new IllegalStateException("Task was cancelled");
            }
            if (this.exception != null) {
                throw new RuntimeException(this.exception);
            }
            return this.result;
        }
    }

    public Exception getException() {
        synchronized (this.lock) {
            return this.exception;
        }
    }

    public boolean setResult(Object result) {
        return finish(result, null, false);
    }

    public boolean setException(Exception exception) {
        if (exception == null) {
            throw new NullPointerException("Exception must not be null");
        }
        return finish(null, exception, false);
    }

    public boolean cancel() {
        return finish(null, null, true);
    }

    /** Queues a listener; it runs on the executor once the task is complete (at once if it is). */
    public DrainEvent addCallback(Executor executor, CallbackTask listener) {
        synchronized (this.lock) {
            if (!this.complete) {
                this.listeners.add(new Object[]{executor, listener});
                return this;
            }
        }
        executor.execute(() -> listener.dispatch(this));
        return this;
    }

    private boolean finish(Object result, Exception exception, boolean canceled) {
        List<Object[]> toRun;
        synchronized (this.lock) {
            if (this.complete) {
                return false;
            }
            this.complete = true;
            this.result = result;
            this.exception = exception;
            this.canceled = canceled;
            toRun = new ArrayList<>(this.listeners);
            this.listeners.clear();
        }
        for (Object[] entry : toRun) {
            CallbackTask listener = (CallbackTask) entry[1];
            ((Executor) entry[0]).execute(() -> listener.dispatch(this));
        }
        return true;
    }
}
