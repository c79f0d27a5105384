// Stand-in for CameraX's OverlayEffect Frame under the name the code calls: the overlay surface, its
// locked canvas, the crop rectangle, rotation and mirroring of one frame.
package app.preview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;

public class OverlayFrame {
    public final Surface surface;
    public final Rect cropRect;
    public final int rotationDegrees;
    public final boolean mirrored;
    public Canvas canvas;

    public OverlayFrame(Surface surface, Rect cropRect, int rotationDegrees, boolean mirrored) {
        this.surface = surface;
        this.cropRect = cropRect;
        this.rotationDegrees = rotationDegrees;
        this.mirrored = mirrored;
    }
}
