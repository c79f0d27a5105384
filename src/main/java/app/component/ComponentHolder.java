/*
 * Keeps a Source, an index and a Config in final fields that only the constructor assigns.
 */
package app.component;

public final class ComponentHolder {
    public final configs.Config config;
    public final int index;
    public final Source source;

    public ComponentHolder(Source source, int index, configs.Config config) {
        this.source = source;
        this.index = index;
        this.config = config;
    }
}
