/*
 * Consumer that releases a Surface and its SurfaceTexture when it is accepted, ignoring its
 * argument. The constructor's parameter order chooses the release order.
 */
package app.usecase;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import app.function.Consumer;

public final class SurfaceTextureReleaser implements Consumer {
    public final int kind;
    public final SurfaceTexture surfaceTexture;
    public final Surface surface;

    public SurfaceTextureReleaser(Surface surface, SurfaceTexture surfaceTexture) {
        this.kind = 0;
        this.surface = surface;
        this.surfaceTexture = surfaceTexture;
    }

    public SurfaceTextureReleaser(SurfaceTexture surfaceTexture, Surface surface) {
        this.kind = 1;
        this.surfaceTexture = surfaceTexture;
        this.surface = surface;
    }

    @Override
    public final void accept(Object obj) {
        // Kind 0 releases the surface and then the texture. Other kinds first clear the frame
        // listener, so no frame callback reaches it during release, and then release the texture
        // before the surface.
        switch (this.kind) {
            case 0:
                this.surface.release();
                this.surfaceTexture.release();
                break;
            default:
                this.surfaceTexture.setOnFrameAvailableListener(null);
                this.surfaceTexture.release();
                this.surface.release();
                break;
        }
    }
}
