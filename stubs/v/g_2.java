// Stand-in for CameraX's SurfaceOutput.CameraInputInfo under the shortened name the code calls: the input size,
// crop, camera (null when not linked), rotation and mirroring of one camera feeding a surface output.
package v;

import android.graphics.Rect;
import android.util.Size;

import java.util.Objects;

public final class g_2 {
    public final Size inputSize;
    public final Rect inputCropRect;
    public final Object cameraInternal;
    public final int rotationDegrees;
    public final boolean mirroring;

    public g_2(Size inputSize, Rect inputCropRect, Object cameraInternal, int rotationDegrees, boolean mirroring) {
        if (inputSize == null) {
            throw new NullPointerException("Null inputSize");
        }
        if (inputCropRect == null) {
            throw new NullPointerException("Null inputCropRect");
        }
        this.inputSize = inputSize;
        this.inputCropRect = inputCropRect;
        this.cameraInternal = cameraInternal;
        this.rotationDegrees = rotationDegrees;
        this.mirroring = mirroring;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof g_2)) {
            return false;
        }
        g_2 info = (g_2) other;
        return inputSize.equals(info.inputSize) && inputCropRect.equals(info.inputCropRect)
                && Objects.equals(cameraInternal, info.cameraInternal) && rotationDegrees == info.rotationDegrees
                && mirroring == info.mirroring;
    }

    @Override
    public int hashCode() {
        return Objects.hash(inputSize, inputCropRect, cameraInternal, rotationDegrees, mirroring);
    }

    @Override
    public String toString() {
        return "CameraInputInfo{inputSize=" + inputSize + ", inputCropRect=" + inputCropRect + ", cameraInternal="
                + cameraInternal + ", rotationDegrees=" + rotationDegrees + ", mirroring=" + mirroring + "}";
    }
}
