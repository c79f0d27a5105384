// Stand-in for CameraX's DualSurfaceProcessorNode output function under the name the code calls: turns the
// output edge's surface into a surface output for the processor.
package K;

import android.view.Surface;

import java.util.concurrent.CompletableFuture;

public class m_2 {
    public final o_2 edge;
    public final n_2 node;
    public final int format;
    public final Object primaryConfig;
    public final Object secondaryConfig;

    public m_2(o_2 edge, n_2 node, int format, Object primaryConfig, Object secondaryConfig) {
        this.edge = edge;
        this.node = node;
        this.format = format;
        this.primaryConfig = primaryConfig;
        this.secondaryConfig = secondaryConfig;
    }

    public CompletableFuture<Output> apply(Surface surface) {
        return CompletableFuture.completedFuture(new Output(surface, format, primaryConfig, secondaryConfig, edge));
    }

    /** A surface output: the surface with its format and the two camera input configs. */
    public static final class Output {
        public final Surface surface;
        public final int format;
        public final Object primaryConfig;
        public final Object secondaryConfig;
        public final o_2 edge;

        Output(Surface surface, int format, Object primaryConfig, Object secondaryConfig, o_2 edge) {
            this.surface = surface;
            this.format = format;
            this.primaryConfig = primaryConfig;
            this.secondaryConfig = secondaryConfig;
            this.edge = edge;
        }
    }
}
