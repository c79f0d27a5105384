// Stand-in for CameraX's ZslControlImpl under the name the code calls; `imageBuffer` is the ring
// buffer that available images are queued into.
package app.zsl;

public final class ZslImageHandler {
    public final Object imageBuffer;

    public ZslImageHandler(Object imageBuffer) {
        this.imageBuffer = imageBuffer;
    }
}
