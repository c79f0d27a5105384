// Stand-in for the input-surface release callback of CameraX's DefaultSurfaceProcessor under the name
// the code calls: once the camera lets go of the input surface, the texture and surface are released.
package app.tasks2;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import app.camera3.SurfaceRequest;
import app.function.ValueConsumer;

public final class SurfaceReleaseCallback implements ValueConsumer {
    public final FrameProcessor processor;
    public final SurfaceRequest request;
    public final SurfaceTexture texture;
    public final Surface surface;

    public SurfaceReleaseCallback(FrameProcessor processor, SurfaceRequest request, SurfaceTexture texture, Surface surface) {
        this.processor = processor;
        this.request = request;
        this.texture = texture;
        this.surface = surface;
    }

    @Override
    public void accept(Object result) {
        this.texture.setOnFrameAvailableListener(null);
        this.texture.release();
        this.surface.release();
        this.processor.inputSurfaceCount--;
    }
}
