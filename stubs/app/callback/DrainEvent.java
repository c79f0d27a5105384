// Stand-in for Play services' CancellationToken under the name the code calls: tells a running
// task whether its caller asked for it to stop.
package app.callback;

public interface DrainEvent {
    boolean isCancellationRequested();
}
