// Stand-in for JTS OverlayNG's EdgeSourceInfo under the name the code calls: the source of an overlay edge.
package Z3;

public final class c_2 {
    /** The index of the input geometry (0 or 1). */
    public int a;
    /** The dimension of the source (1 line, 2 area). */
    public int b;
    /** Whether the edge comes from a hole. */
    public boolean c;
    /** The depth change across the edge (area edges; 0 for lines). */
    public int d;

    @Override
    public String toString() {
        return "[" + a + ":dim=" + b + (c ? " hole" : "") + " delta=" + d + "]";
    }
}
