// Stand-in for CameraX's FutureCallback merged with the ImageReaderProxy side the image callbacks read,
// under the name the code calls: onSuccess / onFailure hear a future's outcome, acquireLatestImage()
// gives the newest image of the reader.
package app.tasks;

import app.camera3.CloseableStream;

public interface SurfaceUpdateListener {
    void onSuccess(Object result);

    void onFailure(Throwable error);

    CloseableStream acquireLatestImage();
}
