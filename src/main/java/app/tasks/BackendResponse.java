package app.tasks;

import java.net.URL;

/**
 * Two things share this class. DispatchAdapter.sendRequest returns it as the outcome of a log
 * upload: the HTTP status, the redirect target of a 301/302/307 and the wait before the next
 * upload. CaptureSession keeps one per package as the clock of its offer presence, starting with
 * lastTimestamp at Long.MIN_VALUE and an empty lastValue.
 */
public final class BackendResponse {
    public int status;
    public URL redirectUrl;
    public long nextRequestMillis;
    public long lastTimestamp;
    public String lastValue;

    public BackendResponse() {
    }

    public BackendResponse(int status, URL redirectUrl, long nextRequestMillis) {
        this.status = status;
        this.redirectUrl = redirectUrl;
        this.nextRequestMillis = nextRequestMillis;
    }
}
