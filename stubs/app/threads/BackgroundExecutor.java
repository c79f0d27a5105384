// Stand-in for CameraX's CameraXExecutors.ioExecutor() under the name the code calls: one shared pool
// of daemon threads.
package app.threads;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class BackgroundExecutor {
    private static volatile ExecutorService instance;

    private BackgroundExecutor() {
    }

    public static Executor instance() {
        ExecutorService executor = instance;
        if (executor == null) {
            synchronized (BackgroundExecutor.class) {
                executor = instance;
                if (executor == null) {
                    AtomicInteger count = new AtomicInteger();
                    executor = Executors.newCachedThreadPool(runnable -> {
                        Thread thread = new Thread(runnable, "CameraX-io-" + count.incrementAndGet());
                        thread.setDaemon(true);
                        return thread;
                    });
                    instance = executor;
                }
            }
        }
        return executor;
    }
}
