// Stand-in for ML Kit's box helpers under the name the code calls: the corner points of a recognized word's
// turned box, and the upright rectangle around points.
package app.geometry;

import android.graphics.Point;
import android.graphics.Rect;

import vision.LineParcel;

import java.util.ArrayList;
import java.util.List;

public final class PointUtils {
    private PointUtils() {
    }

    /** The four corners (top-left, top-right, bottom-right, bottom-left) of the box turned by its angle about its top-left. */
    public static List toPoints(LineParcel.Box box) {
        double radians = Math.toRadians(box.angle);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        double[][] offsets = {{0, 0}, {box.width, 0}, {box.width, box.height}, {0, box.height}};
        List<Point> points = new ArrayList<>(4);
        for (double[] o : offsets) {
            int x = (int) Math.round(box.left + o[0] * cos - o[1] * sin);
            int y = (int) Math.round(box.top + o[0] * sin + o[1] * cos);
            points.add(new Point(x, y));
        }
        return points;
    }

    /** The smallest upright rectangle holding all the points (empty for none). */
    public static Rect boundingRect(List points) {
        if (points.isEmpty()) {
            return new Rect();
        }
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        int bottom = Integer.MIN_VALUE;
        for (Object o : points) {
            Point p = (Point) o;
            left = Math.min(left, p.x);
            top = Math.min(top, p.y);
            right = Math.max(right, p.x);
            bottom = Math.max(bottom, p.y);
        }
        return new Rect(left, top, right, bottom);
    }
}
