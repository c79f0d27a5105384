// Stand-in for the callback an event source is given (emoji2's metadata-load callback side) under
// the name the code calls.
package app.events;

public interface EventCallback {
}
