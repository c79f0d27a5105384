/*
 * Mutable holder of a start and end, a count, a label and a latitude/longitude box.
 */
package app.overlay;

public final class Measurement {
    public long start;
    public long end;
    public int count;
    public String label;
    public double minLat;
    public double maxLat;
    public double minLon;
    public double maxLon;
}
