// Stand-in for the output-close listener of CameraX's surface processors under the name the code
// calls: on a close request the output is closed and its surface leaves the processor's renderer.
// Kind 0 serves a FrameProcessor, kind 1 an app.processing.SurfaceProcessor.
package app.tasks2;

import android.view.Surface;

import app.function.ValueConsumer;
import app.processing.SurfaceProcessor;

public final class SurfaceCallback implements ValueConsumer {
    public final Object processor;
    public final int kind;
    public final SurfaceOutput output;

    public SurfaceCallback(Object processor, int kind, SurfaceOutput output) {
        this.processor = processor;
        this.kind = kind;
        this.output = output;
    }

    @Override
    public void accept(Object event) {
        this.output.close();
        if (this.kind == 1) {
            SurfaceProcessor surfaceProcessor = (SurfaceProcessor) this.processor;
            Surface removed = surfaceProcessor.outputSurfaces.remove(this.output);
            if (removed != null) {
                surfaceProcessor.renderer.unregisterOutputSurface(removed);
            }
        } else {
            FrameProcessor frameProcessor = (FrameProcessor) this.processor;
            Surface removed = frameProcessor.outputSurfaces.remove(this.output);
            if (removed != null) {
                frameProcessor.renderer.unregisterOutputSurface(removed);
            }
        }
    }
}
