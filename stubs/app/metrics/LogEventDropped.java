// Stand-in for datatransport's LogEventDropped under the name the code calls: how many events of a
// log source were dropped, and why.
package app.metrics;

public final class LogEventDropped {
    public final long eventsDroppedCount;
    public final int reason;

    public LogEventDropped(long eventsDroppedCount, int reason) {
        this.eventsDroppedCount = eventsDroppedCount;
        this.reason = reason;
    }
}
