// Stand-in for JTS's SweepLineEvent under the name the code calls: an insert (1) or delete (2) event of a
// monotone chain at an x coordinate.
package app.geometry.sweep;

import app.geometry.index.SegmentRef;

public class SweepEvent implements Comparable {
    public static final int INSERT = 1;
    public static final int DELETE = 2;

    public SweepEvent insertEvent;
    public int eventType;
    public Object group;
    public double coordinate;
    public SegmentRef segment;
    public int deleteIndex;

    /** By x, then inserts before deletes, so chains touching at one x are seen as overlapping. */
    @Override
    public int compareTo(Object o) {
        SweepEvent other = (SweepEvent) o;
        if (coordinate < other.coordinate) {
            return -1;
        }
        if (coordinate > other.coordinate) {
            return 1;
        }
        return Integer.compare(eventType, other.eventType);
    }
}
