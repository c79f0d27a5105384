// Stand-in for CameraX's SurfaceProcessorWithExecutor under the name the code calls: holds the
// surface processor that input and output surfaces are handed to.
package app.tasks;

import java.util.concurrent.Executor;

public final class ProcessorHolder {
    public final Object processor;
    public final Executor executor;

    public ProcessorHolder(Object processor, Executor executor) {
        this.processor = processor;
        this.executor = executor;
    }
}
