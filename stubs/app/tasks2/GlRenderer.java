// Stand-in for CameraX's OpenGlRenderer under the name the code calls (a renderer: it keeps its GL
// thread, texture name and registered output surfaces, and draws nothing).
package app.tasks2;

import android.view.Surface;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class GlRenderer {
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    public Thread glThread;
    public int textureName = -1;
    public final Set<Surface> outputSurfaces = new LinkedHashSet<>();

    /** Binds the renderer to the calling thread and gives it a texture name. */
    public void init(int textureName) {
        this.glThread = Thread.currentThread();
        this.textureName = textureName;
        this.initialized.set(true);
    }

    public void registerOutputSurface(Surface surface) {
        checkReady();
        this.outputSurfaces.add(surface);
    }

    public void unregisterOutputSurface(Surface surface) {
        checkReady();
        this.outputSurfaces.remove(surface);
    }

    public void release() {
        if (this.initialized.getAndSet(false)) {
            this.outputSurfaces.clear();
            this.textureName = -1;
            this.glThread = null;
        }
    }

    private void checkReady() {
        if (!this.initialized.get()) {
            throw new IllegalStateException("OpenGlRenderer is not initialized");
        }
        if (this.glThread != Thread.currentThread()) {
            throw new IllegalStateException("Method call must be called on the GL thread.");
        }
    }
}
