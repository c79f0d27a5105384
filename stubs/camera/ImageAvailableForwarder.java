// Stand-in for the ImageReader listener of CameraX's AndroidImageReaderProxy under the name the code
// calls: each available image is announced to the callback, on its executor, with the reader proxy.
package camera;

import android.media.ImageReader;

import app.tasks.ImageAvailableCallback;
import app.tasks.SurfaceUpdateListener;

import java.util.concurrent.Executor;

public final class ImageAvailableForwarder implements ImageReader.OnImageAvailableListener {
    public final SurfaceUpdateListener reader;
    public final Executor executor;
    public final ImageAvailableCallback callback;

    public ImageAvailableForwarder(SurfaceUpdateListener reader, Executor executor, ImageAvailableCallback callback) {
        this.reader = reader;
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    public void onImageAvailable(ImageReader imageReader) {
        this.executor.execute(() -> this.callback.onImageAvailable(this.reader));
    }
}
