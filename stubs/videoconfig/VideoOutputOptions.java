// Stand-in for CameraX's VideoCaptureConfig under the name the code calls: a video use case's
// options read from a fixed snapshot.
package videoconfig;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import app.tasks.ConfigProperties;
import app.tasks.OptionKey;
import app.tasks.ReadableConfig;
import camera.video.VideoConfigSource;

public final class VideoOutputOptions implements ConfigProperties {
    public static final OptionKey VIDEO_OUTPUT = new OptionKey("camerax.video.VideoCapture.videoOutput", VideoConfigSource.class, null);

    private final Map options;

    public VideoOutputOptions(ReadableConfig config) {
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
        return "VideoCaptureConfig" + options;
    }
}
