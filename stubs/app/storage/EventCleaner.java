// Stand-in for datatransport's EventStore (the side that cleans old events) under the name the code calls.
package app.storage;

public interface EventCleaner {
}
