// Stand-in for CameraX's CameraDeviceCompat implementation under the name the code calls: opens a
// capture session on the camera device for the given session configuration.
package app.camera2;

import app.cameraparams.OutputSurface;

public interface SessionCallback {
    void onConfigured(OutputSurface config) throws CameraAccessException;
}
