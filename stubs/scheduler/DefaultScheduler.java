// Stand-in for datatransport's DefaultScheduler under the name the code calls: keeps its executor,
// backends, work scheduler and event store.
package scheduler;

public class DefaultScheduler {
    public final java.util.concurrent.Executor executor;
    public final backend.Backends backends;
    public final WorkScheduler workScheduler;
    public final persistence.EventStore eventStore;

    public DefaultScheduler(java.util.concurrent.Executor executor, backend.Backends backends, WorkScheduler workScheduler,
            persistence.EventStore eventStore) {
        this.executor = executor;
        this.backends = backends;
        this.workScheduler = workScheduler;
        this.eventStore = eventStore;
    }
}
