/*
 * Groups map and sweep-line helpers around one raw items list, whose element type depends on the
 * caller: ArcShape pieces, SweepEvent records, LatLng points or WindowInfo objects. For
 * intersection finding, buildSegments or buildAllSegments first fill items with paired insert and
 * remove events for each monotone run of a path. resolveOrder then sorts those events and passes
 * every overlapping pair of runs to ReferralStore.findIntersections. toBounds and addPoint treat
 * items as LatLng points, and the type queries treat items as WindowInfo. Each method assumes the
 * list holds only the kind it casts to.
 */
package app.tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.camera.ReferralStore;
import app.camera.StringUtils;
import app.common.Preconditions;
import app.geometry.ArcShape;
import app.geometry.ArrayNode;
import app.geometry.GeoFeature;
import app.geometry.GeoPoint;
import app.geometry.GeometryFilter;
import app.geometry.GeometryUtils;
import app.geometry.index.SegmentRef;
import app.geometry.noding.PathSegments;
import app.geometry.sweep.OverlapAction;
import app.geometry.sweep.SweepEvent;
import app.live.InvalidInputException;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;

public final class PointCollection implements GeometryFilter {
    /**
     * Unparameterized on purpose of use: each method casts elements to the type it expects, so
     * mixing kinds in one collection makes those casts throw.
     */
    public ArrayList items;

    public PointCollection() {
        this.items = new ArrayList();
    }

    /**
     * Copies the given list, so later changes to the argument do not reach items.
     */
    public PointCollection(List list) {
        this.items = new ArrayList(list);
    }

    /**
     * A lone ArcShape comes back as an immutable one-element list. An ArrayNode is walked through
     * apply, and every ArcShape that comes back through addSegment lands in the returned list. Any
     * other shape yields an empty list.
     */
    public static List asList(GeoFeature shape) {
        if (shape instanceof ArcShape) {
            return Collections.singletonList(shape);
        }
        ArrayList arrayList = new ArrayList();
        if (shape instanceof ArcShape) {
            arrayList.add(shape);
        } else if (shape instanceof ArrayNode) {
            // The collection shares arrayList as its items, so whatever addSegment keeps during
            // apply is already in the list this method returns.
            PointCollection collection = new PointCollection(0);
            collection.items = arrayList;
            shape.apply(collection);
        }
        return arrayList;
    }

    /**
     * Joins the simple class names of all items in list order, separated by " | ". Two items of
     * classes A and B give "A | B", and an empty collection gives an empty string.
     */
    public static String describeTypes(PointCollection collection) {
        ArrayList arrayList = new ArrayList();
        Iterator it = collection.items.iterator();
        while (it.hasNext()) {
            arrayList.add(((WindowInfo) it.next()).getClass().getSimpleName());
        }
        return String.join(" | ", arrayList);
    }

    @Override
    public void addSegment(GeoFeature shape) {
        // Anything that is not an ArcShape is silently dropped, which is what lets asList collect
        // only arc pieces from a node.
        if (shape instanceof ArcShape) {
            this.items.add(shape);
        }
    }

    /**
     * Splits a path into runs in which each step lies in the same quadrant, so a run's x extent is
     * bounded by its two end points. It appends one insert and one remove event per run, tagged
     * with group. The run table is built once and cached on the path.
     */
    public void buildSegments(PathSegments option, Object group) {
        int i2 = 0;
        // chainIndex caches the result: first is the path, second its points, third the run start
        // indices. A second call for the same path skips straight to event creation.
        ReferralStore ref1 = option.chainIndex;
        if (ref1 == null) {
            ref1 = new ReferralStore(6);
            ref1.first = option;
            GeoPoint[] pathPoints = option.points;
            ref1.second = pathPoints;
            // Initial guess of one run per two points. For paths of zero or one point this is 0,
            // so the copy below grows the array to one slot before index 0 is written.
            int capacity = pathPoints.length / 2;
            int[] results = new int[capacity];
            if (1 > capacity) {
                results = Arrays.copyOf(results, Math.max(1, capacity * 2));
            }
            results[0] = 0;

            // split the path into runs whose consecutive steps share one quadrant
            int segCount = 1;
            // Example trace with steps in quadrants 1,1,2,2 over points p0..p4. The first run ends
            // at index 2 and the second at index 4, so third becomes [0, 2, 4], which describes
            // two runs.
            int pos = 0;
            while (true) {
                GeoPoint point = pathPoints[pos];
                pos++;
                // Reads pathPoints[1] before any length check, so a path needs at least two
                // points.
                int quadrant = GeometryUtils.quadrant(point, pathPoints[pos]);
                while (pos < pathPoints.length && GeometryUtils.quadrant(pathPoints[pos - 1], pathPoints[pos]) == quadrant) {
                    pos++;
                }
                // Steps back to the last point that still matched, so each run's end index is also
                // the next run's start and neighbouring runs share a point.
                pos--;
                int nextCount = segCount + 1;
                if (nextCount > results.length) {
                    results = Arrays.copyOf(results, Math.max(nextCount, results.length * 2));
                }
                results[segCount] = pos;
                // The table is finished once a run reaches the final point. The array is trimmed
                // to nextCount entries, that is one more than the number of runs.
                if (pos >= pathPoints.length - 1) {
                    int[] starts = new int[nextCount];
                    System.arraycopy(results, 0, starts, 0, nextCount);
                    ref1.third = starts;
                    option.chainIndex = ref1;
                    break;
                }
                segCount = nextCount;
            }
        }

        ReferralStore ref2 = option.chainIndex;
        int[] idx = (int[]) ref2.third;
        // idx.length - 1 runs, each yielding exactly two events appended in order: insert, then
        // its remove.
        while (i2 < idx.length - 1) {
            SegmentRef pack = new SegmentRef(1, (byte) 0);
            pack.chain = ref2;
            pack.index = i2;
            int[] starts = (int[]) ref2.third;
            GeoPoint[] points = (GeoPoint[]) ref2.second;
            double start = points[starts[i2]].x;
            double end = points[starts[i2 + 1]].x;
            SweepEvent addEvent = new SweepEvent();
            addEvent.insertEvent = null;
            addEvent.eventType = 1;
            addEvent.group = group;
            // The insert event sits at the smaller end-point x. Only the insert carries the group,
            // and resolveOrder reads the group only from inserts.
            addEvent.coordinate = start < end ? start : end;
            addEvent.segment = pack;
            ArrayList list_1 = this.items;
            list_1.add(addEvent);
            double low = points[starts[i2]].x;
            double high = points[starts[i2 + 1]].x;
            SweepEvent removeEvent = new SweepEvent();
            removeEvent.eventType = 2;
            // The remove event sits at the larger x and links back to its insert, so resolveOrder
            // can find where each run's interval ends after sorting.
            removeEvent.coordinate = low > high ? low : high;
            removeEvent.insertEvent = addEvent;
            list_1.add(removeEvent);
            i2++;
        }
    }

    /**
     * Every path passed in one call gets the same list2 object as its group, so resolveOrder never
     * tests runs from this batch against each other unless list2 is null.
     */
    public void buildAllSegments(ArrayList segs, ArrayList list2) {
        Iterator it = segs.iterator();
        while (it.hasNext()) {
            buildSegments((PathSegments) it.next(), list2);
        }
    }

    /**
     * Needs at least two items, which must all be LatLng. Fewer items throw InvalidInputException,
     * and the message carries the count.
     */
    public LatLngBounds toBounds() {
        ArrayList list = this.items;
        if (list.size() < 2) {
            throw new InvalidInputException(StringUtils.format(list.size(), "Cannot create a LatLngBounds from ", " items"), 0);
        }
        // Starting at the opposite extremes makes the first point set all four edges. For example,
        // (10, 20) and (-5, 30) give north 10, south -5, west 20 and east 30.
        double south = 90.0;
        double west = Double.MAX_VALUE;
        double north = -90.0;
        double east = -Double.MAX_VALUE;
        for (LatLng latLng : (ArrayList<LatLng>) list) {
            double latitude = latLng.getLatitude();
            double longitude = latLng.getLongitude();
            south = Math.min(south, latitude);
            west = Math.min(west, longitude);
            north = Math.max(north, latitude);
            east = Math.max(east, longitude);
        }
        return new LatLngBounds(north, east, south, west);
    }

    /**
     * Sorts the events, then for each run tests every run that starts while it is still open,
     * skipping pairs that share a non-null group. Each hit is reported to pov through
     * findIntersections.
     */
    public void resolveOrder(OverlapAction pov) {
        SweepEvent event;
        int i2;
        int deleteIndex;
        ArrayList list2 = this.items;
        // Sorting must come first, because the indices recorded next are positions in the sorted
        // list.
        Collections.sort(list2);
        i2 = 0;
        // First pass: each remove event writes its sorted position into its insert event, marking
        // where that run's interval closes.
        while (i2 < list2.size()) {
            event = (SweepEvent) list2.get(i2);
            if (event.eventType == 2) {
                event.insertEvent.deleteIndex = i2;
            }
            i2++;
        }

        i2 = 0;
        // Second pass: inserts between a run's insert and remove positions belong to runs that
        // open while it is active. Each pair is visited from the earlier insert only.
        while (i2 < list2.size()) {
            event = (SweepEvent) list2.get(i2);
            if (event.eventType == 1) {
                deleteIndex = event.deleteIndex;
                SegmentRef startPack = event.segment;
                int j = i2;
                while (j < deleteIndex) {
                    SweepEvent other = (SweepEvent) list2.get(j);
                    if (other.eventType == 1) {
                        SegmentRef endPack = other.segment;
                        Object group = event.group;
                        // segments of the same group are not tested against each other
                        if (group == null || group != other.group) {
                            // getClass() throws NullPointerException if the event has no segment
                            // reference.
                            startPack.getClass();
                            ReferralStore endRef = (ReferralStore) endPack.chain;
                            ReferralStore startRef = (ReferralStore) startPack.chain;

                            // Turns each run number back into its first and last point indices
                            // within its own path, so findIntersections compares only those
                            // sub-ranges.
                            int startFrom = ((int[]) startRef.third)[startPack.index];
                            int startTo = ((int[]) startRef.third)[startPack.index + 1];
                            int endFrom = ((int[]) endRef.third)[endPack.index];
                            int endTo = ((int[]) endRef.third)[endPack.index + 1];

                            startRef.findIntersections(startFrom, startTo, endRef, endFrom, endTo, pov);
                        }
                    }
                    j++;
                }
            }
            i2++;
        }
    }

    /**
     * True as soon as any item is an instance of cls or of a subclass of it. An empty collection
     * gives false.
     */
    public boolean containsType(Class cls) {
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            WindowInfo shape = (WindowInfo) it.next();
            if (cls.isAssignableFrom(shape.getClass())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike containsType, matches only the exact runtime class, not subclasses. Returns the first
     * match in list order, or null.
     */
    public WindowInfo findByExactType(Class cls) {
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            WindowInfo shape = (WindowInfo) it.next();
            if (shape.getClass() == cls) {
                return shape;
            }
        }
        return null;
    }

    /**
     * Returns a new list of the items assignable to cls, in their original order. The collection
     * itself is left unchanged.
     */
    public ArrayList filterByType(Class cls) {
        ArrayList shapes2 = new ArrayList();
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            WindowInfo shape = (WindowInfo) it.next();
            if (cls.isAssignableFrom(shape.getClass())) {
                shapes2.add(shape);
            }
        }
        return shapes2;
    }

    /**
     * Rejects a null point before adding, so toBounds never meets a null element added this way.
     */
    public void addPoint(LatLng pt) {
        Preconditions.checkNotNull("latLng", pt);
        this.items.add(pt);
    }

    // Leaves items unset; the caller assigns the list.
    public PointCollection(int marker) {}
}
