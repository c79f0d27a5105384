// Stand-in for ML Kit's executor/worker component under the name the code calls: runs tasks it is
// given on an executor of its own.
package services;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Worker implements Executor {
    private final Executor executor;

    public Worker() {
        this(Executors.newSingleThreadExecutor());
    }

    public Worker(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void execute(Runnable command) {
        executor.execute(command);
    }
}
