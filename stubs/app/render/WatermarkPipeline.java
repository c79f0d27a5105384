// Stand-in for CameraX's OverlayEffect (a CameraEffect) under the name the code calls: its executor,
// its surface processor (executor) and its error listener; close() releases the processor.
package app.render;

import app.executor.HandlerExecutor;
import app.surface.RenderSurface;

import util.ValueConsumer;

public class WatermarkPipeline implements AutoCloseable {
    public final RenderSurface surface;
    public final HandlerExecutor executor;
    public final ValueConsumer errorListener;
    public boolean closed;

    public WatermarkPipeline(RenderSurface surface, HandlerExecutor executor, ValueConsumer errorListener) {
        this.surface = surface;
        this.executor = executor;
        this.errorListener = errorListener;
    }

    @Override
    public void close() {
        closed = true;
        executor.dispatchAdapter = null;
    }
}
