package app.overlay;

import br.com.obrevex.copilot.TripRecordingService;

import util.ValueConsumer;

/**
 * The error listener of the watermark effect for one recording session: an error is handed to the
 * session's error path (TripEventConsumer's Throwable mode).
 */
public final class CameraSource implements ValueConsumer {
    public final TripRecordingService service;
    public final long sessionId;

    public CameraSource(TripRecordingService service, long sessionId) {
        this.service = service;
        this.sessionId = sessionId;
    }

    @Override
    public final void accept(Object error) {
        new TripEventConsumer(service, sessionId, 1).accept(error);
    }
}
