// Stand-in for CameraX's CameraCaptureCallback under the name the code calls: every callback does
// nothing unless overridden.
package app.tasks;

public abstract class CaptureCallback {
    public void onCompleted(int captureConfigId, PlayTask result) {
    }

    public void onCancelled(int captureConfigId) {
    }
}
