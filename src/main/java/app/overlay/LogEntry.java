package app.overlay;

/**
 * One diagnostics event: its time, which pruneOld uses to age entries out after 30 seconds, its
 * source, its name and its details.
 */
public final class LogEntry {
    public final long timestampMillis;
    public final String source;
    public final String event;
    public final String details;

    public LogEntry(long j, String source, String event, String details) {
        this.timestampMillis = j;
        this.source = source;
        this.event = event;
        this.details = details;
    }
}
