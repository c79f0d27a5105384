// Stand-in for datatransport's EventStore under the name the code calls.
package persistence;

public interface EventStore {
}
