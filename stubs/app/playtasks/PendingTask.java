// Stand-in for Play services' Task as seen by an OnCompleteListener under the name the code calls: a
// finished task's outcome.
package app.playtasks;

public class PendingTask {
    public final Object result;
    public final Exception exception;
    public final boolean canceled;

    public PendingTask(Object result, Exception exception, boolean canceled) {
        this.result = result;
        this.exception = exception;
        this.canceled = canceled;
    }

    public boolean isSuccessful() {
        return exception == null && !canceled;
    }
}
