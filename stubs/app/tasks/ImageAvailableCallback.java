// Stand-in for CameraX's ImageReaderProxy.OnImageAvailableListener under the name the code calls.
package app.tasks;

public interface ImageAvailableCallback {
    void onImageAvailable(SurfaceUpdateListener reader);
}
