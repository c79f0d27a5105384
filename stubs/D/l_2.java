// Stand-in for CameraX's TransformUtils under the name the code calls: size, rectangle and matrix helpers.
package D;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Size;

public final class l_2 {
    private static final RectF NORMALIZED = new RectF(-1f, -1f, 1f, 1f);

    private l_2() {
    }

    /** sizeToRectF */
    public static RectF j(Size size) {
        return new RectF(0f, 0f, size.getWidth(), size.getHeight());
    }

    /** sizeToRect */
    public static Rect i(Size size) {
        return new Rect(0, 0, size.getWidth(), size.getHeight());
    }

    /** rectToSize */
    public static Size f(Rect rect) {
        return new Size(rect.width(), rect.height());
    }

    /** getRotatedSize: width and height swap for 90 and 270 degrees. */
    public static Size h(Size size, int rotationDegrees) {
        int r = ((rotationDegrees % 360) + 360) % 360;
        return r == 90 || r == 270 ? new Size(size.getHeight(), size.getWidth()) : size;
    }

    /**
     * isAspectRatioMatchingWithRoundingError: whether the two sizes can have the same aspect ratio once each
     * side may be off by one pixel of rounding.
     */
    public static boolean d(Size a, Size b) {
        if (a.getWidth() <= 0 || a.getHeight() <= 0 || b.getWidth() <= 0 || b.getHeight() <= 0) {
            return a.getWidth() * b.getHeight() == a.getHeight() * b.getWidth();
        }
        double aLow = (a.getWidth() - 1.0) / (a.getHeight() + 1.0);
        double aHigh = (a.getWidth() + 1.0) / Math.max(a.getHeight() - 1.0, 0.5);
        double bLow = (b.getWidth() - 1.0) / (b.getHeight() + 1.0);
        double bHigh = (b.getWidth() + 1.0) / Math.max(b.getHeight() - 1.0, 0.5);
        return aLow <= bHigh && bLow <= aHigh;
    }

    /**
     * getRectToRect: maps the source rectangle onto the target one, rotating by the given degrees (and
     * mirroring horizontally) about their centres.
     */
    public static Matrix a(RectF source, RectF target, int rotationDegrees, boolean mirroring) {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(source, NORMALIZED, Matrix.ScaleToFit.FILL);
        matrix.postRotate(rotationDegrees);
        if (mirroring) {
            matrix.postScale(-1f, 1f);
        }
        Matrix toTarget = new Matrix();
        toTarget.setRectToRect(NORMALIZED, target, Matrix.ScaleToFit.FILL);
        matrix.postConcat(toTarget);
        return matrix;
    }
}
