// Stand-in for CameraX's GL-thread executor under the name the code calls: runs tasks on the Handler
// of the GL thread.
package app.render;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public class RenderSurface implements Executor {
    public final Handler handler;

    public RenderSurface(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void execute(Runnable command) {
        if (!handler.post(command)) {
            throw new RejectedExecutionException(handler + " is shutting down");
        }
    }
}
