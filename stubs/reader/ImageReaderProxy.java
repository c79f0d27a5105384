// Stand-in for CameraX's ImageReaderProxy under the name the code calls: an image reader's size,
// format, surface, images and listener.
package reader;

import android.view.Surface;

import app.camera3.CloseableStream;
import app.tasks.ImageAvailableCallback;

import java.util.concurrent.Executor;

public interface ImageReaderProxy {
    int getWidth();

    int getHeight();

    int getMaxImages();

    int getImageFormat();

    Surface getSurface();

    CloseableStream acquireLatestImage();

    CloseableStream acquireNextImage();

    void close();

    void setOnImageAvailableListener(ImageAvailableCallback listener, Executor executor);

    void clearOnImageAvailableListener();
}
