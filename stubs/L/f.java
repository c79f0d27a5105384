// Stand-in for CameraX's surface processor (SurfaceProcessorInternal with its GL renderer) under the name the
// code calls. A renderer: it keeps the surfaces handed to it and the renderer settings, and draws nothing.
package L;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class f {
    /** The renderer stage: initialised with a dynamic range and shader overrides. */
    public final Stage stage = new Stage();
    /** Input surface requests handed over by e. */
    public final List inputs = new ArrayList();
    /** Output surfaces handed over by onOutputSurface. */
    public final List outputs = new ArrayList();

    /** onInputSurface */
    public void e(K.o_2.SurfaceRequest request) {
        synchronized (inputs) {
            inputs.add(request);
        }
    }

    public void onOutputSurface(Object output) {
        synchronized (outputs) {
            outputs.add(output);
        }
    }

    public static final class Stage {
        public Object dynamicRange;
        public Map shaderOverrides;
        public boolean initialized;

        public void apply(Object dynamicRange, Map shaderOverrides) {
            if (initialized) {
                throw new IllegalStateException("Renderer is already initialized.");
            }
            this.dynamicRange = dynamicRange;
            this.shaderOverrides = shaderOverrides;
            this.initialized = true;
        }
    }
}
