// Stand-in for datatransport's TransportContext under the name the code calls: the backend it goes to.
package events.model;

public class EventRecord {
    public final String backendName;

    public EventRecord(String backendName) {
        this.backendName = backendName;
    }
}
