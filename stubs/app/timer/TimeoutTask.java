// Stand-in for java.util.concurrent's Cancellable future view (a ScheduledFuture) under the name the
// code calls: cancel(mayInterrupt).
package app.timer;

public interface TimeoutTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
