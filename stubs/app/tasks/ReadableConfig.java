// Stand-in for CameraX's ReadableConfig (Config) under the name the code calls: a read-only view of
// options stored by key.
package app.tasks;

import java.util.Map;

public interface ReadableConfig {
    /**
     * The value stored under the key, or valueIfMissing when the key holds nothing.
     */
    Object retrieveOption(Object key, Object valueIfMissing);

    /**
     * Every option held, by key, in insertion order; the map must not be modified.
     */
    Map listOptions();
}
