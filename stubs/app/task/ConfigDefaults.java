// Stand-in for the library's default config list under the name the code calls (on no helper's
// list; written with google_a's ConfigItem): the config items a source has when given none, i.e.
// an empty array.
package app.task;

import app.config.model.ConfigItem;

public final class ConfigDefaults {
    public static final ConfigItem[] items = new ConfigItem[0];

    private ConfigDefaults() {
    }
}
