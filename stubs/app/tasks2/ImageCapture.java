// Stand-in for a CameraX processing edge held in an OutputMap under the name the code calls;
// release() frees it once.
package app.tasks2;

public final class ImageCapture {
    private boolean released;

    public synchronized void release() {
        this.released = true;
    }

    public synchronized boolean isReleased() {
        return this.released;
    }
}
