// Stand-in for JTS's SweepLineSegment/chain reference under the name the code calls: a monotone chain (chain)
// and the chain's index in it.
package app.geometry.index;

public class SegmentRef {
    public final int kind;
    public Object chain;
    public int index;

    public SegmentRef(int kind, byte unused) {
        this.kind = kind;
    }
}
