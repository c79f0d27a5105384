// Stand-in for a CameraX camera as a lifecycle host under the name the code calls: its host's registry
// of observers.
package app.tasks;

import java.util.ArrayList;
import java.util.List;

public class CameraState {
    /** Keeps the observers registered with it. */
    public static final class Registry {
        public final List<Object> observers = new ArrayList<>();

        public synchronized void register(Object observer) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }

        public synchronized void unregister(Object observer) {
            observers.remove(observer);
        }
    }

    /** What owns the registry. */
    public static final class Host {
        private final Registry registry = new Registry();

        public Registry getRegistry() {
            return registry;
        }
    }

    private final Host host = new Host();

    public Host getHost() {
        return host;
    }
}
