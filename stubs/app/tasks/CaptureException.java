// Stand-in for CameraX's DeferrableSurface.SurfaceClosedException under the name the code calls:
// thrown when a closed surface is asked for another use.
package app.tasks;

public class CaptureException extends Exception {
    public final PendingAction surface;

    public CaptureException(String message, PendingAction surface) {
        super(message);
        this.surface = surface;
    }
}
