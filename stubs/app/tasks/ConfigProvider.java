// Stand-in for CameraX's UseCaseConfig.Builder under the name the code calls: a builder that holds
// options and builds a use-case config from them.
package app.tasks;

public interface ConfigProvider {
    ConfigProperties getUseCaseConfig();

    /**
     * The builder's options as they stand; by default the use-case config built from them.
     */
    default ReadableConfig getConfig() {
        return getUseCaseConfig();
    }
}
