// Stand-in for datatransport's SynchronizationGuard-backed event store under the name the code calls:
// it runs what is enqueued, in order, on the calling thread.
package events.persistence;

public class PersistentEventQueue {
    public void enqueue(Runnable task) {
        task.run();
    }
}
