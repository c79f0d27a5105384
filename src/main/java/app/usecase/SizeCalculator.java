/*
 * Adjusts a configured target resolution for sensor orientation. The size is swapped when the
 * target rotation, taken relative to the sensor orientation and lens facing, is a quarter turn.
 */
package app.usecase;

import app.entry.RotationUtil;
import app.tasks.SensorInfo;
import app.tasks.StatusCallback;

import android.util.Rational;
import android.util.Size;

public final class SizeCalculator {
    public final Rational aspectRatio;
    public final boolean flipped;
    public final int lensFacing;
    public final int sensorOrientation;

    public SizeCalculator(SensorInfo sensorInfo, Rational rational) {
        this.sensorOrientation = sensorInfo.getSensorOrientation();
        this.lensFacing = sensorInfo.getLensFacing();
        this.aspectRatio = rational;
        // Flipped is true when there is no ratio or when the numerator is at least the
        // denominator. For example, 4/3 gives true and 3/4 gives false.
        this.flipped = rational == null || rational.getNumerator() >= rational.getDenominator();
    }

    public final Size calculateSize(StatusCallback statusCallback) {
        int targetRotation = statusCallback.getTargetRotation();
        Size size = (Size) statusCallback.retrieveOption(StatusCallback.OPTION_TARGET_RESOLUTION, null);
        if (size != null) {
            int degrees = RotationUtil.toDegrees(targetRotation);
            // Whether the lens facing equals 1 is passed as the flag to the relative-rotation
            // calculation.
            int relativeRotation = RotationUtil.getRelativeRotation(degrees, this.sensorOrientation, 1 == this.lensFacing);
            int width = size.getWidth();
            int height = size.getHeight();
            // For a 1920x1080 target and a relative rotation of 90 or 270, the result is
            // 1080x1920; at 0 or 180 the size is returned unchanged.
            if (relativeRotation == 90 || relativeRotation == 270) {
                return new Size(height, width);
            }
            return size;
        }
        // With no target resolution set, the result is null.
        return size;
    }
}
