/*
 * Describes one edge segment in final fields: its side, kind, group and index, an optional
 * feature, a marked flag, and start, middle and end points. compareSegment defines the natural
 * order used when segments are sorted. toString renders a compact label whose two halves describe
 * start to middle and middle to end through PickerIndex.
 */
package app.segment;

import app.geo.GeoFeature;
import app.geo.GeoPoint;

import app.text.TextFormat;

import app.picker.PickerIndex;

public final class EdgeSegment implements Comparable {
    public final boolean sideA;
    public final int kind;
    public final int group;
    public final int index;
    public final GeoFeature feature;
    public final boolean marked;
    public final GeoPoint start;
    public final GeoPoint middle;
    public final GeoPoint end;

    public EdgeSegment(boolean sideA, int kind, int group, int index, GeoFeature feature, boolean marked, GeoPoint start, GeoPoint middle, GeoPoint end) {
        super();
        this.sideA = sideA;
        this.kind = kind;
        this.group = group;
        this.index = index;
        this.feature = feature;
        this.marked = marked;
        this.start = start;
        this.middle = middle;
        this.end = end;
    }

    /**
     * Orders side A before side B, then by ascending kind, group and index, then by start point
     * and end point. middle, feature and marked are ignored, so segments that differ only in those
     * fields compare equal.
     */
    public final int compareSegment(EdgeSegment other) {
        boolean otherSide = other.sideA;
        int result = 1;
        // When the sides differ, the result stays 1 if this segment is side B and becomes -1 if it
        // is side A.
        if(this.sideA != otherSide) {
            if(this.sideA) {
                result = -1;
            }

            return result;
        }

        result = Integer.compare(this.kind, other.kind);
        if(result != 0) {
            return result;
        }

        result = Integer.compare(this.group, other.group);
        if(result != 0) {
            return result;
        }

        result = Integer.compare(this.index, other.index);
        if(result != 0) {
            return result;
        }

        // null points sort first
        if(this.start == null) {
            if(other.start == null) {
                result = 0;
            }
            else {
                result = -1;
            }
        }
        else if(other.start == null) {
            result = 1;
        }
        else {
            result = this.start.compareWith(other.start);
        }

        if(result != 0) {
            return result;
        }

        GeoPoint ownEnd = this.end;
        GeoPoint otherEnd = other.end;
        // A null end sorts before a non-null one. Two null ends tie, which makes the whole
        // comparison return 0.
        if(ownEnd == null) {
            if(otherEnd != null) {
                result = -1;
                return result;
            }

            result = 0;
        }
        else if(otherEnd == null) {
            result = 1;
        }
        else {
            result = ownEnd.compareWith(otherEnd);
        }

        return result;
    }

    public final GeoPoint endpoint(int which) {
        // 0 selects start. Any other value, not only 1, selects end.
        return which == 0 ? this.start : this.end;
    }

    @Override
    public final int compareTo(Object other) {
        // Throws ClassCastException unless other is an EdgeSegment, so a list holding other types
        // cannot be sorted by natural order.
        return this.compareSegment(((EdgeSegment)other));
    }

    @Override
    public final String toString() {
        String side = "A";
        if(!this.sideA) {
            side = "B";
        }

        Object[] args = new Object[6];
        args[0] = side;
        args[1] = this.kind;
        String mark = "---";
        if(this.marked) {
            mark = "-V-";
        }

        // The group and index part appears only for a non-negative group. A negative group leaves
        // that part empty.
        args[2] = this.group >= 0 ? TextFormat.appendTail(new StringBuilder("[").append(this.group).append(":"), this.index, "]") : "";
        GeoPoint first = this.start;
        String tail = "null";
        // Each half prints "null" unless both of its points are present.
        String head = first == null || this.middle == null ? tail : PickerIndex.describe(first, this.middle);
        args[3] = head;
        args[4] = mark;
        if(this.middle != null && this.end != null) {
            tail = PickerIndex.describe(this.middle, this.end);
        }

        args[5] = tail;
        // For example, side B, kind 2, a negative group and marked produce "B2: " followed by the
        // first half, then "-V-", then the second half, separated by spaces.
        return String.format("%s%d%s: %s %s %s", args);
    }
}
