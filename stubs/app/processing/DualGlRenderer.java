// Stand-in for CameraX's DualOpenGlRenderer under the name the code calls. A renderer: it keeps its GL
// thread, texture names and output surfaces, and draws nothing.
package app.processing;

import android.view.Surface;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class DualGlRenderer {
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    public Thread glThread;
    public int primaryTextureName;
    public int secondaryTextureName;
    public final Set<Surface> outputSurfaces = new LinkedHashSet<>();

    /** Binds the renderer to the calling thread and names its two input textures. */
    public void init() {
        if (!initialized.compareAndSet(false, true)) {
            throw new IllegalStateException("OpenGlRenderer is already initialized");
        }
        glThread = Thread.currentThread();
        primaryTextureName = 1;
        secondaryTextureName = 2;
    }

    public void registerOutputSurface(Surface surface) {
        outputSurfaces.add(surface);
    }

    public void unregisterOutputSurface(Surface surface) {
        outputSurfaces.remove(surface);
    }
}
