// Stand-in for CameraX's UseCase under the name the code calls: the base of preview, image capture,
// video capture and stream sharing. A device part: it only keeps whether it is attached.
package usecases;

public abstract class PresenceHolder {
    private boolean attached;

    public synchronized boolean isAttached() {
        return attached;
    }
}
