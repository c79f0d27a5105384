// Stand-in for a CameraX use case that stands in a session by a capture request of its own (the
// extensions placeholder / a request member of a callback group) under the name the code calls.
package app.camera3;

import app.tasks.CameraEvent;

public class PresenceHolder extends usecases.PresenceHolder {
    /** The capture request whose callbacks hear this holder's results. */
    public final CameraEvent event;

    public PresenceHolder(CameraEvent event) {
        this.event = event;
    }
}
