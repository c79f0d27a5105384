/*
 * Answers whether any candidate point lies inside a Space by testing each candidate against every
 * point held in the space, and stops at the first hit. The instance fields only hold settings and
 * flags that the constructor fills in. The static intersects method reads none of them.
 */
package app.queue;

import app.space.Space;

import app.route.Candidate;

import app.geo.GeoPoint;

import java.util.Collection;
import java.util.Iterator;

/**
 * Determines overlaps between candidate geometries and a target Space.
 *
 * Returns true as soon as a single candidate intersects the space.
 */
public final class OverlapChecker {

    public Collection[] groups;

    public final Space space;

    public final boolean ascending;

    public final boolean strict;

    public boolean cancelled;

    public boolean done;

    public OverlapChecker(Space space, boolean ascending, boolean strict) {
        this.cancelled = false;
        this.done = false;

        this.space = space;
        this.ascending = ascending;
        this.strict = strict;
    }

    /**
     * Fast existence query: returns true if ANY candidate intersects the space.
     */
    public static boolean intersects(Space space, Collection candidates) {
        // Every element is cast to Candidate, so a collection holding anything else fails with
        // ClassCastException. An empty collection returns false.
        Iterator it = candidates.iterator();
        while (it.hasNext()) {
            Candidate c = (Candidate) it.next();
            GeoPoint p = c.point;
            // Exact containment check
            int j = 0;
            // Only the first space.count entries of points are tested, so count must not exceed
            // the array length. With count 0 no candidate can match, and the method returns false.
            int m = space.count;
            for (j = 0; j < m; j++) {
                if (((GeoPoint[]) space.points)[j].contains(p)) {
                    return true; // early exit
                }
            }
        }
        return false;
    }

}
