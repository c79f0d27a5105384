// Stand-in for Guava's ListenableFuture under the name the code calls: a Future that runs added
// listeners on their executors once it is done.
package app.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface SessionFuture<V> extends Future<V> {
    void addListener(Runnable listener, Executor executor);
}
