// Stand-in for CameraX's ForwardingImageProxy.OnImageCloseListener under the name the code calls.
package app.camera3;

public interface Listener {
    /** Called once the image has been closed; the argument is that image. */
    void onClosed(CloseableStream image);
}
