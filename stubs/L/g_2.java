// Stand-in for CameraX's DualSurfaceProcessorNode invalidation listener under the name the code calls: when an
// output edge is invalidated it links that edge again through the node's linkOutputEdge.
package L;

import app.tasks.AngleMath;

import java.util.Map;

public class g_2 implements Runnable {
    public final Object node;
    public final AngleMath camera;
    public final AngleMath secondaryCamera;
    public final K.o_2 primaryEdge;
    public final K.o_2 secondaryEdge;
    public final Map.Entry entry;
    public final int kind;

    public g_2(Object node, AngleMath camera, AngleMath secondaryCamera, K.o_2 primaryEdge, K.o_2 secondaryEdge,
            Map.Entry entry, int kind) {
        this.node = node;
        this.camera = camera;
        this.secondaryCamera = secondaryCamera;
        this.primaryEdge = primaryEdge;
        this.secondaryEdge = secondaryEdge;
        this.entry = entry;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The node is the app's merged worker class.
        ((app.tasks.OverlayWorker) node).linkOutputEdge(camera, secondaryCamera, primaryEdge, secondaryEdge, entry);
    }
}
