// Stand-in for Guava's ListenableFuture under the name the code calls: a Future that runs listeners
// on their executors once it is done.
package future;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface StreamHandle extends Future<Object> {
    void addListener(Runnable listener, Executor executor);
}
