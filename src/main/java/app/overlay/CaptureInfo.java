package app.overlay;

/**
 * The timings of one screen capture that led to an offer, as the accessibility side reports them:
 * when the capture started, its queue wait, the frame capture, the text recognition, the parser to
 * pipeline hand-over (each in ms, -1 when unknown), and the capture's sequence number (0 for a
 * notification).
 */
public final class CaptureInfo {
    public final long rangeStart;
    public final long rangeEnd;
    public final long gapStart;
    public final long gapEnd;
    public final long peak;
    public final long average;

    public CaptureInfo(long captureStartedAt, long queueWaitMs, long frameCaptureMs, long mlKitMs, long parserToPipelineMs, long captureSequence) {
        this.rangeStart = captureStartedAt;
        this.rangeEnd = queueWaitMs;
        this.gapStart = frameCaptureMs;
        this.gapEnd = mlKitMs;
        this.peak = parserToPipelineMs;
        this.average = captureSequence;
    }
}
