/*
 * Collects EdgeSegment objects for one origin point and turns them into a DataBox of segments.
 * Callers fill the public segments list and then call build. build sorts that list in place and
 * copies each segment into the result, with one exception: a run of segments that starts at a
 * kind-2 segment and shares its side and group is deduplicated and re-joined end to start with
 * wraparound. findFeature scans the same list for the first segment on a side that carries a
 * feature.
 */
package app.segment;

import app.geo.GeoFeature;
import app.geo.GeoPoint;

import app.model.DataBox;

import app.sort.KindComparator;

import app.support.SegmentCopier;

import java.util.ArrayList;
import java.util.Iterator;

public final class ContourBuilder {
    public final GeoPoint origin;
    /**
     * Filled by callers. build sorts this list itself rather than a copy, so its order changes
     * once build has run.
     */
    public final ArrayList segments;

    public ContourBuilder(GeoPoint origin) {
        super();
        this.segments = new ArrayList();
        this.origin = origin;
    }

    public final DataBox build() {
        ArrayList all = this.segments;
        // A null comparator means natural order, which is compareSegment: side A first, then kind,
        // group, index, start and end. Every element must be an EdgeSegment.
        all.sort(null);
        DataBox result = new DataBox(18);
        // The box's value is the origin and its items start empty. Segments are appended through
        // add as the loop walks the sorted list.
        result.items = new ArrayList();
        result.value = this.origin;
        int position = 0;
        while(position < all.size()) {
            EdgeSegment current = (EdgeSegment)all.get(position);
            // A run forms only when a kind-2 segment has a successor with the same side and group.
            // A kind-2 segment in the last position is copied through unchanged.
            if(current.kind == 2 && position < all.size() - 1) {
                EdgeSegment first = (EdgeSegment)all.get(position);
                EdgeSegment next = (EdgeSegment)all.get(position + 1);
                if(first.sideA == next.sideA && first.group == next.group) {
                    // collect the run of segments sharing side and group
                    ArrayList run = new ArrayList();
                    EdgeSegment head = (EdgeSegment)all.get(position);
                    // The run grows only while side and group match the head. Kind is not
                    // compared, so a later segment with the same side and group also joins the
                    // run.
                    for(int k = position; k < all.size(); ++k) {
                        EdgeSegment candidate = (EdgeSegment)all.get(k);
                        if(head.sideA != candidate.sideA || head.group != candidate.group) {
                            break;
                        }

                        run.add(all.get(k));
                    }

                    run.sort(new KindComparator(4));
                    // drop consecutive duplicates
                    ArrayList unique = new ArrayList();
                    // Equality here is judged by compareSegment, which ignores feature, marked and
                    // middle. Adjacent segments that differ only in those fields collapse into the
                    // first one.
                    EdgeSegment last = (EdgeSegment)run.get(0);
                    unique.add(last);
                    for(Object item: run) {
                        EdgeSegment segment = (EdgeSegment)item;
                        if(last.compareSegment(segment) != 0) {
                            unique.add(segment);
                            last = segment;
                        }
                    }

                    // A run that collapses to a single segment is emitted as it is. Only runs of
                    // two or more segments are re-joined.
                    if(unique.size() != 1) {
                        int startIndex = 0;
                        while(true) {
                            if(startIndex >= unique.size()) {
                                startIndex = -1;
                                break;
                            }

                            // startIndex ends at the first segment with index 0, or at -1 when no
                            // segment has index 0.
                            if(((EdgeSegment)unique.get(startIndex)).index == 0) {
                                break;
                            }

                            ++startIndex;
                        }

                        if(startIndex < 0) {
                            // no segment with index 0: join each start with the next end, wrapping around
                            ArrayList joined = new ArrayList();
                            EdgeSegment base = (EdgeSegment)unique.get(0);
                            int following;
                            for(int k = 0; k < unique.size(); k = following) {
                                following = k + 1;
                                int wrapped = following >= unique.size() ? 0 : following;
                                // Each new segment runs from segment k's start to the next
                                // segment's end, wrapping at the end of the list, and unique[0]
                                // serves as the base. With three segments the pairs are (0 start,
                                // 1 end), (1 start, 2 end) and (2 start, 0 end).
                                joined.add(SegmentCopier.copy(base, ((EdgeSegment)unique.get(k)).endpoint(0), ((EdgeSegment)unique.get(wrapped)).endpoint(1)));
                            }

                            unique = joined;
                        }
                        else {
                            // walk around from the first index-0 segment until it is reached again
                            ArrayList joined = new ArrayList();
                            // Each index-0 segment opens a chain. It stays the base while the
                            // following nonzero pieces split it, and the chain closes at the next
                            // index-0 segment. For example, [X0, Y1, Z0] gives (X, X.start to
                            // Y.end), then (X, Y.start to X.end), then after wrapping (Z, Z.start
                            // to Z.end), and the walk stops back at X.
                            int cursor = startIndex;
                        outer:
                            while(true) {
                                EdgeSegment base = (EdgeSegment)unique.get(cursor);
                                GeoPoint from = base.endpoint(0);
                                ++cursor;
                                boolean inRange = cursor < unique.size();
                                while(true) {
                                    if(inRange) {
                                        // Reaching an index-0 segment closes the current chain
                                        // with the base's own end. The walk stops only when it
                                        // returns to startIndex. Because that segment has index 0,
                                        // the walk always terminates.
                                        if(((EdgeSegment)unique.get(cursor)).index == 0) {
                                            joined.add(SegmentCopier.copy(base, from, base.endpoint(1)));
                                            if(cursor == startIndex) {
                                                unique = joined;
                                                break outer;
                                            }

                                            break;
                                        }

                                        EdgeSegment piece = (EdgeSegment)unique.get(cursor);
                                        joined.add(SegmentCopier.copy(base, from, piece.endpoint(1)));
                                        from = piece.endpoint(0);
                                        ++cursor;
                                        inRange = cursor < unique.size();
                                    }
                                    else {
                                        // Past the end of the list the cursor wraps to 0, so a
                                        // chain can span the end of the list.
                                        cursor = 0;
                                        inRange = true;
                                    }
                                }
                            }
                        }
                    }

                    Iterator iterator = unique.iterator();
                    while(iterator.hasNext()) {
                        result.add(((EdgeSegment)iterator.next()));
                    }

                    // Skips the whole run, duplicates included, because unique already represents
                    // all of it.
                    position += run.size();
                    continue;
                }
            }

            result.add(current);
            ++position;
        }

        return result;
    }

    /**
     * Returns the first segment on the given side with a non-null feature, in the list's current
     * order, which is the sorted order once build has run. Returns null if there is none.
     */
    public final GeoFeature findFeature(boolean sideA) {
        for(Object item: this.segments) {
            EdgeSegment segment = (EdgeSegment)item;
            if(segment.sideA == sideA && segment.feature != null) {
                return segment.feature;
            }
        }

        return null;
    }
}
