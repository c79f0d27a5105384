// Stand-in for CameraX's SurfaceProcessor (input and output surfaces handed to it) under the name the
// code calls, with the dispatch adapter the code installs on it.
package app.preview;

import app.camera3.SurfaceRequest;

public abstract class HandlerExecutor {
    public Object dispatchAdapter;

    public abstract void onInputSurface(SurfaceRequest request);

    public abstract void onOutputSurface(Object surfaceOutput);
}
