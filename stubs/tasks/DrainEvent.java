// Stand-in for Play services' Task under the name the code calls: completes once with a result or
// an exception, then hands itself to each queued CallbackTask on its executor. It is also the Task of the
// class line g2.k_2, app.tasks.DrainEvent, with the continuations (continueWith, onSuccessTask).
package tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class DrainEvent extends app.tasks.DrainEvent {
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

    @Override
    public boolean h() {
        return isSuccessful();
    }

    @Override
    public Exception e() {
        return getException();
    }

    @Override
    public Object f() {
        return getResult();
    }

    @Override
    public DrainEvent d(Executor executor, g2.a_2 continuation) {
        return continueWith(executor, continuation);
    }

    /** The next task holds what the continuation gives for this finished task (or what it throws). */
    public DrainEvent continueWith(Executor executor, g2.a_2 continuation) {
        DrainEvent next = new DrainEvent();
        addCallback(executor, task -> {
            try {
                next.setResult(continuation.a(task));
            } catch (Exception exception) {
                next.setException(exception);
            }
        });
        return next;
    }

    public DrainEvent continueWith(Executor executor, app.tasks.TaskStep continuation) {
        DrainEvent next = new DrainEvent();
        addCallback(executor, task -> {
            try {
                next.setResult(continuation.execute(task));
            } catch (Exception exception) {
                next.setException(exception);
            }
        });
        return next;
    }

    /** On success the next task follows the task the continuation gives; a failure passes on as is. */
    public DrainEvent onSuccessTask(Executor executor, g2.g_2 continuation) {
        DrainEvent next = new DrainEvent();
        addCallback(executor, task -> {
            if (!task.isSuccessful()) {
                next.passOn(task);
                return;
            }
            try {
                DrainEvent following = (DrainEvent) continuation.a(task.getResult());
                following.addCallback(Runnable::run, next::passOn);
            } catch (Exception exception) {
                next.setException(exception);
            }
        });
        return next;
    }

    public DrainEvent onSuccessTask(Executor executor, Continuation continuation) {
        DrainEvent next = new DrainEvent();
        addCallback(executor, task -> {
            if (!task.isSuccessful()) {
                next.passOn(task);
                return;
            }
            try {
                continuation.apply(task.getResult()).addCallback(Runnable::run, next::passOn);
            } catch (Exception exception) {
                next.setException(exception);
            }
        });
        return next;
    }

    /** Completes this task with the outcome of a finished one. */
    public void passOn(DrainEvent task) {
        if (task.isCanceled()) {
            cancel();
        } else if (task.getException() != null) {
            setException(task.getException());
        } else {
            setResult(task.getResult());
        }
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
