// Stand-in for datatransport's EventInternal / TransportContext under the name the code calls (a type
// only).
package events.model;

public class EventContext {
}
