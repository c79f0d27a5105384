// Stand-in for Play services' wrapping executor under the name the code calls: hands each task on
// to the executor it wraps.
package executors;

import java.util.concurrent.Executor;

public class ExecutorWrapper implements Executor {
    private final Executor executor;

    public ExecutorWrapper(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void execute(Runnable command) {
        executor.execute(command);
    }
}
