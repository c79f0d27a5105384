// Stand-in for the sink an event source writes to, under the name the code calls.
package app.events;

public interface EventSink {
}
