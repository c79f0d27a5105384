/*
 * Summary of one recording's times, size and limit that cannot change once built. The capture
 * figures are copied from an optional CaptureInfo.
 */
package app.overlay;

// Valores de captura ausentes ficam em -1 (ou 0 para a média).
public final class RecordingStats {
    public final String key;
    public final long startTime;
    public final long endTime;
    public final long sizeBytes;
    public final long rangeStart;
    public final long rangeEnd;
    public final long gapStart;
    public final long gapEnd;
    public final long peak;
    public final long average;
    public final long limit;
    /**
     * The only mutable field. A value of -1 marks that no position is set.
     */
    public long lastPosition = -1L;

    public RecordingStats(String key, long startTime, long endTime, long sizeBytes, CaptureInfo info, long limit) {
        this.key = key;
        this.startTime = startTime;
        this.endTime = endTime;
        this.sizeBytes = sizeBytes;
        // A null info leaves range, gap and peak at -1 and average at 0. Readers must test for
        // these values, since there is no null to check.
        rangeStart = info == null ? -1L : info.rangeStart;
        rangeEnd = info == null ? -1L : info.rangeEnd;
        gapStart = info == null ? -1L : info.gapStart;
        gapEnd = info == null ? -1L : info.gapEnd;
        peak = info == null ? -1L : info.peak;
        average = info == null ? 0L : info.average;
        this.limit = limit;
    }
}
