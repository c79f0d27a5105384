// Stand-in for CameraX's OptionsBundle.from (as the video builder calls it) under the name the code
// calls: an unmodifiable snapshot of the given options.
package app.tasks;

public final class ConfigFactory {
    private ConfigFactory() {
    }

    public static ReadableConfig from(ReadableConfig config) {
        return ConfigUtilities.copyOf(config);
    }
}
