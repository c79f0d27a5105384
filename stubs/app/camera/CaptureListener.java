// Stand-in for CameraX's capture-complete listener under the name the code calls.
package app.camera;

public interface CaptureListener {
    void onCaptureStarted();
}
