// Stand-in for JTS's SegmentIntersectionDetector result under the name the code calls: whether an intersection was found.
package app.result;

public class ResultHolder {
    public boolean matched;
}
