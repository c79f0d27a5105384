// Stand-in for CameraX's OptionsBundle.from under the name the code calls: an unmodifiable snapshot
// of a config's options.
package app.tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ConfigUtilities {
    private ConfigUtilities() {
    }

    public static ReadableConfig copyOf(ReadableConfig config) {
        return new Bundle(config.listOptions());
    }

    /** An unmodifiable set of options. */
    public static final class Bundle implements ReadableConfig {
        private final Map options;

        Bundle(Map options) {
            this.options = Collections.unmodifiableMap(new LinkedHashMap(options));
        }

        @Override
        public Object retrieveOption(Object key, Object valueIfMissing) {
            return options.containsKey(key) ? options.get(key) : valueIfMissing;
        }

        @Override
        public Map listOptions() {
            return options;
        }

        @Override
        public String toString() {
            return "OptionsBundle" + options;
        }
    }
}
