// Stand-in for CameraX's camera-availability fetcher under the name the code calls: the executor its
// fetches run on.
package app.availability;

import java.util.concurrent.Executor;

public class CameraFetcher {
    public final Executor executor;

    public CameraFetcher(Executor executor) {
        this.executor = executor;
    }
}
