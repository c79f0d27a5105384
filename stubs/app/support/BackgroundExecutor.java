// Stand-in for CameraX's direct executor (CameraXExecutors.directExecutor) under the name the code
// calls: runs each task at once on the thread that hands it over.
package app.support;

import java.util.concurrent.Executor;

public final class BackgroundExecutor implements Executor {
    private static final BackgroundExecutor INSTANCE = new BackgroundExecutor();

    private BackgroundExecutor() {
    }

    public static Executor get() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
