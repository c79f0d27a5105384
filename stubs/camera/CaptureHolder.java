// Stand-in for camera2's capture-callback wrapper (CameraX's Camera2CaptureCallbacks) under the name
// the code calls: the callback that capture events are forwarded to.
package camera;

public class CaptureHolder {
    public final Object callback;

    public CaptureHolder(Object callback) {
        this.callback = callback;
    }
}
