// Stand-in for datatransport's SynchronizationGuard.CriticalSection under the name the code calls.
package app.sync;

public interface CriticalSection {
    Object execute();
}
