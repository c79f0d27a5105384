// Stand-in for CameraX's FutureChain under the name the code calls: a future to which callbacks are
// added, each run on the given executor when the future completes.
package futures;

public class FutureChain {
    private final java.util.concurrent.CompletableFuture<?> future;

    private FutureChain(java.util.concurrent.CompletableFuture<?> future) {
        this.future = future;
    }

    public static FutureChain from(java.util.concurrent.CompletableFuture<?> future) {
        return new FutureChain(future);
    }

    public void addCallback(FutureCallback callback, java.util.concurrent.Executor executor) {
        future.whenComplete((result, error) -> executor.execute(() -> {
            if (error != null) {
                callback.onFailure(error instanceof java.util.concurrent.CompletionException && error.getCause() != null
                        ? error.getCause() : error);
            } else {
                callback.onSuccess(result);
            }
        }));
    }
}
