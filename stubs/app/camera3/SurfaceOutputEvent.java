// Stand-in for CameraX's SurfaceOutput.Event under the name the code calls: tells that an output
// surface should be closed.
package app.camera3;

public final class SurfaceOutputEvent {
    public static final int EVENT_REQUEST_CLOSE = 0;

    public final int eventCode;
    public final Object surfaceOutput;

    public SurfaceOutputEvent(Object surfaceOutput) {
        this.eventCode = EVENT_REQUEST_CLOSE;
        this.surfaceOutput = surfaceOutput;
    }
}
