// Stand-in for ML Kit's ExecutorSelector under the name the code calls: the executor given by the
// caller, else the worker from its provider (looked up on first use).
package services;

import java.util.concurrent.Executor;

import providers.Provider;

public class WorkerSelector {
    private final Provider workerProvider;

    public WorkerSelector(Provider workerProvider) {
        this.workerProvider = workerProvider;
    }

    public Executor getExecutor(Executor executor) {
        return executor != null ? executor : (Executor) workerProvider.get();
    }
}
