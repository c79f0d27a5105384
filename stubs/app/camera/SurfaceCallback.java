// Stand-in for CameraX's surface-ready callback of a processing pipeline under the name the code
// calls: remembers the surface each output got (index 0, 1 or 2 tells them apart).
package app.camera;

public class SurfaceCallback implements futures.FutureCallback {
    public final base.OutputTarget target;
    public final int index;
    public Object surface;
    public Throwable failure;

    public SurfaceCallback(base.OutputTarget target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onSuccess(Object result) {
        surface = result;
    }

    @Override
    public void onFailure(Throwable t) {
        failure = t;
    }
}
