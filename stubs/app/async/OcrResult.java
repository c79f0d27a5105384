// Stand-in for Play services' Task implementation under the name the code calls (what the text recognizer's
// process() returns): a tasks.DrainEvent with addOnSuccessListener and the listener queue (listenerQueue,
// notifyListeners) that completion listeners are enqueued on.
package app.async;

import java.util.concurrent.Executor;

import tasks.DrainEvent;

public class OcrResult extends DrainEvent {
    public final Listeners listenerQueue = new Listeners();

    /** The queue of completion listeners; each runs once the task is complete. */
    public final class Listeners {
        public void enqueue(tasks.CallbackTask listener) {
            addCallback(Runnable::run, listener);
        }
    }

    /** The listener gets the result when the task succeeds. */
    public OcrResult addOnSuccessListener(Executor executor, app.playtasks.FailureCallback listener) {
        addCallback(executor, task -> {
            if (task.isSuccessful()) {
                listener.onResult(task.getResult());
            }
        });
        return this;
    }

    /** Listeners run as the task completes (at once when it already is), so nothing is left to flush here. */
    public void notifyListeners() {
    }
}
