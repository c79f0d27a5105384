// Stand-in for ML Kit's box helpers under the name the code calls: the four corners of a rotated line
// box, and the upright rectangle that holds a set of points.
package recognition;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import vision.LineParcel;

public final class BoxUtils {
    private BoxUtils() {
    }

    // Corners in order top-left, top-right, bottom-right, bottom-left of the unrotated box.
    public static List<Point> cornerPoints(LineParcel.Box box) {
        double radians = Math.toRadians(box.angle);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        double x0 = box.left;
        double y0 = box.top;
        // Along the top edge, then down the side, both turned by the angle.
        double wx = box.width * cos;
        double wy = box.width * sin;
        double hx = -box.height * sin;
        double hy = box.height * cos;
        List<Point> points = new ArrayList<>(4);
        points.add(new Point((int) Math.round(x0), (int) Math.round(y0)));
        points.add(new Point((int) Math.round(x0 + wx), (int) Math.round(y0 + wy)));
        points.add(new Point((int) Math.round(x0 + wx + hx), (int) Math.round(y0 + wy + hy)));
        points.add(new Point((int) Math.round(x0 + hx), (int) Math.round(y0 + hy)));
        return points;
    }

    // The smallest upright rectangle that holds every point; an empty rectangle for no points.
    public static Rect boundingRect(List<Point> points) {
        if (points == null || points.isEmpty()) {
            return new Rect();
        }
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        int bottom = Integer.MIN_VALUE;
        for (Point point : points) {
            left = Math.min(left, point.x);
            top = Math.min(top, point.y);
            right = Math.max(right, point.x);
            bottom = Math.max(bottom, point.y);
        }
        return new Rect(left, top, right, bottom);
    }
}
