// Stand-in for CameraX's ImageProxy under the name the code calls: an acquired image that must be
// closed; getCount/getLimit are its width and height, getSnapshot its ImageInfo.
package app.camera3;

public interface CloseableStream extends AutoCloseable {
    @Override
    void close();

    int getCount();

    int getLimit();

    Snapshot getSnapshot();
}
