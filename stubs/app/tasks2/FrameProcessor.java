// Stand-in for CameraX's DefaultSurfaceProcessor under the name the code calls: the renderer, the GL
// thread's executor and handler, the input surface count and the output surfaces; frames are counted,
// not drawn.
package app.tasks2;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;

import app.render.RenderSurface;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FrameProcessor implements SurfaceTexture.OnFrameAvailableListener {
    public final GlRenderer renderer;
    public final RenderSurface glExecutor;
    public final Handler glHandler;
    public final Map<Object, Surface> outputSurfaces = new LinkedHashMap<>();
    public int inputSurfaceCount;
    public long framesAvailable;

    public FrameProcessor(GlRenderer renderer, Handler glHandler) {
        this.renderer = renderer;
        this.glHandler = glHandler;
        this.glExecutor = new RenderSurface(glHandler);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        this.framesAvailable++;
    }
}
