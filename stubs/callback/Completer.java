// Stand-in for concurrent-futures' CallbackToFutureAdapter.Completer under the name the code calls:
// completes its future once.
package callback;

public class Completer {
    public final java.util.concurrent.CompletableFuture<Object> future = new java.util.concurrent.CompletableFuture<>();

    public boolean set(Object value) {
        return future.complete(value);
    }

    public boolean setException(Throwable t) {
        return future.completeExceptionally(t);
    }
}
