// Stand-in for CameraX's AndroidImageProxy under the name the code calls: an ImageProxy over an
// android.media.Image (width, height, timestamp; close() closes the image).
package app.camera3;

import android.media.Image;

public final class ImageProxyImpl implements CloseableStream {
    private final Image image;
    private final Snapshot snapshot;
    private boolean closed;

    public ImageProxyImpl(Image image) {
        this.image = image;
        final long timestamp = image.getTimestamp();
        this.snapshot = () -> timestamp;
    }

    @Override
    public synchronized void close() {
        if (!closed) {
            closed = true;
            image.close();
        }
    }

    @Override
    public int getCount() {
        return image.getWidth();
    }

    @Override
    public int getLimit() {
        return image.getHeight();
    }

    @Override
    public Snapshot getSnapshot() {
        return snapshot;
    }
}
