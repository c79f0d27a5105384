// Stand-in for androidx.concurrent's CallbackToFutureAdapter.Resolver under the name the code
// calls: given the completer, starts the work and returns a label for the future.
package app.completer;

public interface CompleterCallback {
    Object complete(ResultSink sink) throws Exception;
}
