// Stand-in for JTS's noding SegmentIntersector under the name the code calls.
package noding;

public interface SegmentIntersector {
    void processIntersections(SegmentString first, int firstIndex, SegmentString second, int secondIndex);

    boolean isDone();
}
