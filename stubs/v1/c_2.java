// Stand-in for datatransport's SynchronizationGuard (runs work under the event store's lock) under the
// shortened name the code calls (a type only).
package v1;

public interface c_2 {
}
