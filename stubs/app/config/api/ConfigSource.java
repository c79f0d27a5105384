// Stand-in for a library's config-source interface under the name the code calls: hands out its
// array of config items.
package app.config.api;

import app.config.model.ConfigItem;

public interface ConfigSource {
    ConfigItem[] getConfigs();
}
