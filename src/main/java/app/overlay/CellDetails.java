/*
 * Immutable details for one cell; a null label is stored as an empty string, so readers never need
 * a null check on it.
 */
package app.overlay;

public final class CellDetails {
    public final long count;
    public final long endTime;
    public final long id;
    public final String label;
    public final long lastUpdate;
    public final long startTime;

    public CellDetails(long id, String label, long startTime, long endTime, long lastUpdate, long count) {
        this.id = id;
        this.label = label == null ? "" : label;
        this.startTime = startTime;
        this.endTime = endTime;
        this.lastUpdate = lastUpdate;
        this.count = count;
    }
}
