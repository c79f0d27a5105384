// Stand-in for CameraX's DualSurfaceProcessor under the name the code calls: the two input textures,
// the output surfaces and the GL thread's executor and handler; frames are counted, not drawn.
package app.processing;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;

import app.render.RenderSurface;

import java.util.LinkedHashMap;
import java.util.Map;

public class SurfaceProcessor implements SurfaceTexture.OnFrameAvailableListener {
    public final DualGlRenderer renderer;
    public final RenderSurface glExecutor;
    public final Handler glHandler;
    public final Map<Object, Surface> outputSurfaces = new LinkedHashMap<>();
    public int inputSurfaceCount;
    public SurfaceTexture primaryTexture;
    public SurfaceTexture secondaryTexture;
    public long framesAvailable;

    public SurfaceProcessor(DualGlRenderer renderer, Handler glHandler) {
        this.renderer = renderer;
        this.glHandler = glHandler;
        this.glExecutor = new RenderSurface(glHandler);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        framesAvailable++;
    }
}
