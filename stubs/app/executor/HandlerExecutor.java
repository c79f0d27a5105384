// Stand-in for CameraX's OverlayEffect surface processor under the name the code calls: the Handler
// it runs on and that Handler's executor (target). The camera stand-in sends it no surfaces, so the
// surfaces it is given are not drawn on.
package app.executor;

import android.os.Handler;

import app.camera3.SurfaceRequest;
import app.surface.RenderSurface;

public class HandlerExecutor extends app.preview.HandlerExecutor {
    public final Handler handler;
    public final RenderSurface target;
    public SurfaceRequest inputSurface;
    public Object outputSurface;

    public HandlerExecutor(Handler handler) {
        this.handler = handler;
        this.target = new RenderSurface(handler);
    }

    @Override
    public void onInputSurface(SurfaceRequest request) {
        this.inputSurface = request;
    }

    @Override
    public void onOutputSurface(Object surfaceOutput) {
        this.outputSurface = surfaceOutput;
    }
}
