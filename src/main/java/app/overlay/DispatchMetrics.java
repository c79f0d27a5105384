package app.overlay;

/** The timings of one screen offer sent to the notification service, in ms. */
public final class DispatchMetrics {
    public final long firstSeenAt;
    public final long captureStartedAt;
    public final long queueMs;
    public final long frameCaptureMs;
    public final long mlKitMs;
    public final long parserToPipelineMs;
    public final long requestId;

    public DispatchMetrics(long firstSeenAt, long captureStartedAt, long queueMs, long frameCaptureMs, long mlKitMs, long parserToPipelineMs, long requestId) {
        this.firstSeenAt = firstSeenAt;
        this.captureStartedAt = captureStartedAt;
        this.queueMs = queueMs;
        this.frameCaptureMs = frameCaptureMs;
        this.mlKitMs = mlKitMs;
        this.parserToPipelineMs = parserToPipelineMs;
        this.requestId = requestId;
    }
}
