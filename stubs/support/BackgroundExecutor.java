// Stand-in for CameraX's CameraXExecutors.ioExecutor() under the name the code calls (support.): one
// shared pool of daemon threads.
package support;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class BackgroundExecutor {
    private static volatile ExecutorService executor;

    private BackgroundExecutor() {
    }

    public static Executor get() {
        ExecutorService current = executor;
        if (current == null) {
            synchronized (BackgroundExecutor.class) {
                current = executor;
                if (current == null) {
                    AtomicInteger count = new AtomicInteger();
                    current = Executors.newCachedThreadPool(runnable -> {
                        Thread thread = new Thread(runnable, "CameraX-background-" + count.incrementAndGet());
                        thread.setDaemon(true);
                        return thread;
                    });
                    executor = current;
                }
            }
        }
        return current;
    }
}
