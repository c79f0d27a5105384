package app.overlay;

/**
 * This holds only a time, so pruneOld can age entries out after 30 seconds.
 */
public final class LogEntry {
    public final long timestampMillis;

    public LogEntry(long j) {
        this.timestampMillis = j;
    }
}
