// Stand-in for CameraX's capture session (its session-config updates) under the name the code calls:
// the executor its work runs on.
package app.session;

import java.util.concurrent.Executor;

public class FrameCapture {
    public final Executor executor;

    public FrameCapture(Executor executor) {
        this.executor = executor;
    }
}
