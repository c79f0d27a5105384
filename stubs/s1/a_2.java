// Stand-in for datatransport's DefaultScheduler under the shortened name the code calls: keeps the executor,
// backend registry, work scheduler, event store and guard it is built with.
package s1;

import java.util.concurrent.Executor;

public class a_2 {
    public final Executor executor;
    public final o1.f backendRegistry;
    public final t1.c_2 workScheduler;
    public final u1.d_2 eventStore;
    public final v1.c_2 guard;

    public a_2(Executor executor, o1.f backendRegistry, t1.c_2 workScheduler, u1.d_2 eventStore, v1.c_2 guard) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.workScheduler = workScheduler;
        this.eventStore = eventStore;
        this.guard = guard;
    }
}
