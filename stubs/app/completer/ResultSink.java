// Stand-in for androidx.concurrent's CallbackToFutureAdapter.Completer under the name the code
// calls: completes the future it belongs to with a value, a failure or cancellation.
package app.completer;

public interface ResultSink {
    boolean set(Object value);

    boolean setException(Throwable t);

    boolean setCancelled();
}
