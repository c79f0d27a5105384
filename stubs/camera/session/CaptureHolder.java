// Stand-in for camera2's capture-callback wrapper (CameraX's Camera2CaptureCallbacks) under the name
// the code calls: the callback that capture events are forwarded to.
package camera.session;

public class CaptureHolder extends camera.CaptureHolder {
    public CaptureHolder(Object callback) {
        super(callback);
    }
}
