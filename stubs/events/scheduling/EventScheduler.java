// Stand-in for datatransport's DefaultScheduler under the name the code calls: its logger, backend
// registry and event store.
package events.scheduling;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class EventScheduler {
    public static final Logger logger = Logger.getLogger("DefaultScheduler");

    public final Registry registry = new Registry();
    public final Object executor;

    public EventScheduler(Object executor) {
        this.executor = executor;
    }

    /** The transport backends by name (BackendRegistry). */
    public static final class Registry {
        public final Map<String, o1.g_2> backends = new HashMap<>();

        public o1.g_2 lookup(String name) {
            return backends.get(name);
        }
    }
}
