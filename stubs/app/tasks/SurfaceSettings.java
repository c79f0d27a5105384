// Stand-in for CameraX's SessionConfig.OutputConfig under the name the code calls: a surface with its shared
// surfaces, mirror mode, surface group and dynamic range.
package app.tasks;

import java.util.List;

public final class SurfaceSettings {
    public final Surface2 surface;
    public final List sharedSurfaces;
    public final int mirrorMode;
    public final int surfaceGroupId;
    public final Object dynamicRange;

    public SurfaceSettings(Surface2 surface, List sharedSurfaces, Integer mirrorMode, Integer surfaceGroupId,
            Object dynamicRange) {
        this.surface = surface;
        this.sharedSurfaces = sharedSurfaces;
        this.mirrorMode = mirrorMode;
        this.surfaceGroupId = surfaceGroupId;
        this.dynamicRange = dynamicRange;
    }
}
