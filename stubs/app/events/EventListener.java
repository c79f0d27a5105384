// Stand-in for a library listener that is given its callback and its sink, under the name the code
// calls.
package app.events;

public interface EventListener {
    void setCallback(EventCallback callback);

    void attachSink(EventSink sink);
}
