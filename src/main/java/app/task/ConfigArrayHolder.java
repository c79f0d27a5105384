/*
 * Wraps a config item array passed in at construction and returns that same array reference
 * whenever configs are requested.
 */
package app.task;

import app.config.api.ConfigSource;
import app.config.model.ConfigItem;

public final class ConfigArrayHolder implements ConfigSource {
    public final ConfigItem[] configs;

    public ConfigArrayHolder(ConfigItem[] configs) {
        this.configs = configs;
    }

    @Override
    public final ConfigItem[] getConfigs() {
        ConfigItem[] defaults = ConfigDefaults.items;
        return this.configs;
    }
}
