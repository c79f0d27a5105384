// Stand-in for CameraX's HandlerScheduledExecutorService under the name the code calls: the executor
// of an effect's Handler thread.
package app.surface;

import android.os.Handler;

public class RenderSurface extends app.render.RenderSurface {
    public RenderSurface(Handler handler) {
        super(handler);
    }
}
