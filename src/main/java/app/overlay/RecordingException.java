package app.overlay;

import java.io.IOException;

/** The backend answered 401: the session must be refreshed before the request is tried again. */
public final class RecordingException extends IOException {
    public RecordingException(String message) {
        super(message);
    }
}
