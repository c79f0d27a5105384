// Stand-in for CameraX's MutableOptionsBundle under the name the code calls: options stored by
// key (with a priority) and read back.
package app.tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MutableOptions implements ReadableConfig {
    /** The stored values by key, in insertion order. */
    public final LinkedHashMap options = new LinkedHashMap();
    /** The priority each value was stored with. */
    public final LinkedHashMap priorities = new LinkedHashMap();

    public static MutableOptions create() {
        return new MutableOptions();
    }

    /**
     * A copy of another config's options; later changes to either do not reach the other.
     */
    public static MutableOptions from(ReadableConfig config) {
        MutableOptions copy = new MutableOptions();
        copy.options.putAll(config.listOptions());
        if (config instanceof MutableOptions) {
            copy.priorities.putAll(((MutableOptions) config).priorities);
        }
        return copy;
    }

    @Override
    public Object retrieveOption(Object key, Object valueIfMissing) {
        synchronized (options) {
            return options.containsKey(key) ? options.get(key) : valueIfMissing;
        }
    }

    public Object retrieve(Object key, Object valueIfMissing) {
        return retrieveOption(key, valueIfMissing);
    }

    public void insertOption(Object key, Object value) {
        insertPrioritizedOption(key, OptionPriority.OPTIONAL, value);
    }

    public void store(Object key, Object value) {
        insertOption(key, value);
    }

    /**
     * A value already stored with a stronger priority (earlier in OptionPriority) is kept.
     */
    public void insertPrioritizedOption(Object key, OptionPriority priority, Object value) {
        synchronized (options) {
            OptionPriority old = (OptionPriority) priorities.get(key);
            if (old != null && options.containsKey(key) && old.ordinal() < priority.ordinal()) {
                return;
            }
            options.put(key, value);
            priorities.put(key, priority);
        }
    }

    @Override
    public Map listOptions() {
        synchronized (options) {
            return Collections.unmodifiableMap(new LinkedHashMap(options));
        }
    }

    @Override
    public String toString() {
        return "MutableOptions" + options;
    }
}
