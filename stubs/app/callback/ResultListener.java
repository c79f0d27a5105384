// Stand-in for Play services' TaskCompletionSource under the name the code calls: the task's
// result or failure is set once, later sets are ignored, and waiting listeners are told.
package app.callback;

import java.util.ArrayList;
import java.util.List;

public class ResultListener {
    /** Told once, when the result or the failure is set. */
    public interface Listener {
        void onComplete(ResultListener source);
    }

    private final Object lock = new Object();
    private final List<Listener> listeners = new ArrayList<>();
    private boolean complete;
    private Object result;
    private Exception exception;

    public void setResult(Object value) {
        finish(value, null);
    }

    public void setException(Exception e) {
        finish(null, e);
    }

    /** A success callback's entry: the value it receives becomes the result. */
    public void invoke(Object value) {
        setResult(value);
    }

    public void addListener(Listener listener) {
        boolean now;
        synchronized (lock) {
            now = complete;
            if (!now) {
                listeners.add(listener);
            }
        }
        if (now) {
            listener.onComplete(this);
        }
    }

    public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    public Object getResult() {
        synchronized (lock) {
            return result;
        }
    }

    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    private void finish(Object value, Exception e) {
        List<Listener> toTell;
        synchronized (lock) {
            if (complete) {
                return;
            }
            complete = true;
            result = value;
            exception = e;
            toTell = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Listener listener : toTell) {
            listener.onComplete(this);
        }
    }
}
