// Stand-in for CameraX's capture request (its CaptureConfig) under the name the code calls: the
// callbacks to tell and the tag to hand them.
package app.tasks;

import java.util.ArrayList;
import java.util.List;

public class CameraEvent {
    /** The request's callbacks and tag. */
    public static final class Config {
        public final List<CaptureCallback> callbacks;
        public final Object tag;

        public Config(List<CaptureCallback> callbacks, Object tag) {
            this.callbacks = new ArrayList<>(callbacks);
            this.tag = tag;
        }
    }

    public final Config config;

    public CameraEvent(Config config) {
        this.config = config;
    }
}
