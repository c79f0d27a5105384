// Stand-in for CameraX's input-surface release callback of DualSurfaceProcessor under the name the code
// calls: once the camera lets go of the input surface, the texture and surface are released.
package app.processing;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import app.function.ValueConsumer;

public final class TextureReleaseCallback implements ValueConsumer {
    public final SurfaceProcessor processor;
    public final SurfaceTexture texture;
    public final Surface surface;

    public TextureReleaseCallback(SurfaceProcessor processor, SurfaceTexture texture, Surface surface) {
        this.processor = processor;
        this.texture = texture;
        this.surface = surface;
    }

    @Override
    public void accept(Object result) {
        texture.setOnFrameAvailableListener(null);
        texture.release();
        surface.release();
        processor.inputSurfaceCount--;
    }
}
