package app.overlay;

import br.com.obrevex.copilot.TripRecordingService;

/**
 * Runs on the service handler after the camera reported an error for a session. Kind 1 ends that
 * session's recording; a task of an older session, or one after destroy, does nothing.
 */
public final class TripErrorTask implements Runnable {
    public final TripRecordingService service;
    public final long sessionId;
    public final int kind;

    public TripErrorTask(TripRecordingService service, long sessionId, int kind) {
        this.service = service;
        this.sessionId = sessionId;
        this.kind = kind;
    }

    @Override
    public final void run() {
        TripRecordingService s = service;
        if (s.destroyed || sessionId != s.currentSessionId) return;
        switch (kind) {
            default:
                s.failRecording("A câmera informou um erro. A gravação foi encerrada.");
        }
    }
}
