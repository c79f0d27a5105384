/*
 * Immutable stamp for a named cell with timestamp, revision and size; a null name becomes an empty
 * string.
 */
package app.overlay;

public final class CellStamp {
    public final String name;
    public final long revision;
    public final long size;
    public final long timestamp;

    public CellStamp(String name, long timestamp, long revision, long size) {
        this.name = name == null ? "" : name;
        this.timestamp = timestamp;
        this.revision = revision;
        this.size = size;
    }
}
