// Stand-in for CameraX's OutConfig (one output of a surface processor node) under the name the code calls.
package M;

import android.graphics.Rect;
import android.util.Size;

public class b {
    /** The use-case targets of the output. */
    public final int b;
    /** The image format. */
    public final int c;
    /** The crop rectangle in the input. */
    public final Rect d;
    /** The output size. */
    public final Size e;
    /** The rotation applied, in degrees. */
    public final int f;
    /** Whether the output is mirrored. */
    public final boolean g;

    public b(int targets, int format, Rect cropRect, Size size, int rotationDegrees, boolean mirroring) {
        this.b = targets;
        this.c = format;
        this.d = cropRect;
        this.e = size;
        this.f = rotationDegrees;
        this.g = mirroring;
    }

    @Override
    public String toString() {
        return "OutConfig{targets=" + b + ", format=" + c + ", cropRect=" + d + ", size=" + e
                + ", rotationDegrees=" + f + ", mirroring=" + g + "}";
    }
}
