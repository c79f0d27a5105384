// Stand-in for a library's config item under the name the code calls: a named value.
package app.config.model;

public final class ConfigItem {
    public final String name;
    public final Object value;

    public ConfigItem(String name, Object value) {
        this.name = name;
        this.value = value;
    }
}
