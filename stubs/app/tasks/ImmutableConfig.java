// Stand-in for CameraX's ImageCaptureConfig under the name the code calls: a use-case config that
// reads from a fixed snapshot of options.
package app.tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ImmutableConfig implements ConfigProperties, StatusCallback, OutputConfig, RangeConfig {
    public static final OptionKey BUFFER_FORMAT = new OptionKey("camerax.core.imageInput.inputFormat", Integer.class, null);

    private final Map options;

    public ImmutableConfig(ReadableConfig config) {
        this.options = Collections.unmodifiableMap(new LinkedHashMap(config.listOptions()));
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
        return "ImageCaptureConfig" + options;
    }
}
