// Stand-in for CameraX's CameraOrientationUtil under the name the code calls: rotation arithmetic.
package app.entry;

import android.view.Surface;

public final class RotationUtil {
    private RotationUtil() {
    }

    /**
     * A Surface.ROTATION_* value in degrees: 0, 90, 180 or 270.
     */
    public static int toDegrees(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                throw new IllegalArgumentException("Unsupported surface rotation: " + rotation);
        }
    }

    /**
     * The clockwise degrees from the source orientation to the destination one. A back-facing
     * camera (oppositeFacing) turns against the display; a front-facing one turns with it.
     */
    public static int getRelativeRotation(int destDegrees, int sourceDegrees, boolean oppositeFacing) {
        if (oppositeFacing) {
            return ((sourceDegrees - destDegrees) % 360 + 360) % 360;
        }
        return (sourceDegrees + destDegrees) % 360;
    }
}
