// Stand-in for JTS's geometry graph Label under the name the code calls: the geometry index and the
// location (a JTS Location code) on, left of and right of an edge.
package style;

public final class StrokeStyle {
    public final int geometryIndex;
    public final int on;
    public final int left;
    public final int right;

    /** A label for an area edge: on the boundary (1), with the given left and right locations. */
    public StrokeStyle(int geometryIndex, int left, int right) {
        this.geometryIndex = geometryIndex;
        this.on = 1;
        this.left = left;
        this.right = right;
    }

    /** The same edge seen the other way round: left and right change places. */
    public StrokeStyle flip() {
        return new StrokeStyle(this.geometryIndex, this.right, this.left);
    }

    @Override
    public String toString() {
        return "A:" + this.geometryIndex + " " + this.on + "/" + this.left + "/" + this.right;
    }
}
