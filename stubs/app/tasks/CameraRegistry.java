// Stand-in for CameraX's CameraRepository under the name the code calls: the cameras being released and
// the completers of the release and deinit futures, all under one lock.
package app.tasks;

import app.futures.Completer;
import app.pending.PendingFuture;

import java.util.HashSet;
import java.util.Set;

public class CameraRegistry {
    public final Object lock = new Object();
    public final Set<Object> releasingCameras = new HashSet<>();
    public Completer releaseCompleter;
    public PendingFuture releaseFuture;
    public Completer deinitCompleter;
}
