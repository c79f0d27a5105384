package app.overlay;

import app.events.EventBuffer;
import app.tasks.BackendResponse;

public final class CaptureSession {
    public final String sessionId;
    public final EventBuffer log = new EventBuffer();
    public long firstFrameMs;
    public long lastFrameMs;
    public long lastUpdateMs;
    public long lastEventMs;
    public long durationMs;
    public boolean paused;
    public boolean finished;
    public String label = "";
    public String text = "";
    /**
     * volatile makes writes to state visible to other threads without locking.
     */
    public volatile String state = "";
    public String previousText = "";
    public int stage = -1;
    public String detail = "";
    public String source = "";
    public String title = "";
    public String subtitle = "";
    public int frameCount;
    public int width;
    public int height;
    public OfferData offer;
    public long startTime;
    public final BackendResponse clock;

    public CaptureSession(String sessionId) {
        BackendResponse response = new BackendResponse();
        // Long.MIN_VALUE is a sentinel that sorts below any real timestamp.
        response.lastTimestamp = Long.MIN_VALUE;
        response.lastValue = "";
        clock = response;
        // A null session id is stored as an empty string.
        this.sessionId = sessionId == null ? "" : sessionId;
    }
}
