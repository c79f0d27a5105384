// Stand-in for JTS OverlayNG's RingClipper under the name the code calls: clips rings to a box one edge at a time.
package Z3;

import D3.a_2;
import D3.h_2;

public final class n_2 {
    private final double minX;
    private final double minY;
    private final double maxX;
    private final double maxY;

    public n_2(h_2 clipEnvelope) {
        this.minX = clipEnvelope.getMinX();
        this.minY = clipEnvelope.getMinY();
        this.maxX = clipEnvelope.getMaxX();
        this.maxY = clipEnvelope.getMaxY();
    }

    /** Where the segment a-b crosses the line of the given box edge (0 bottom, 1 right, 2 top, 3 left). */
    public a_2 a(a_2 a, a_2 b, int edge) {
        double x;
        double y;
        switch (edge) {
            case 0:
                y = minY;
                x = a.x + (b.x - a.x) * (y - a.y) / (b.y - a.y);
                break;
            case 1:
                x = maxX;
                y = a.y + (b.y - a.y) * (x - a.x) / (b.x - a.x);
                break;
            case 2:
                y = maxY;
                x = a.x + (b.x - a.x) * (y - a.y) / (b.y - a.y);
                break;
            default:
                x = minX;
                y = a.y + (b.y - a.y) * (x - a.x) / (b.x - a.x);
                break;
        }
        return new a_2(x, y);
    }

    /** Whether the point is on the inner side of the given box edge. */
    public boolean b(int edge, a_2 p) {
        switch (edge) {
            case 0:
                return p.y > minY;
            case 1:
                return p.x < maxX;
            case 2:
                return p.y < maxY;
            default:
                return p.x > minX;
        }
    }
}
