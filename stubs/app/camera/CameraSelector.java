// Stand-in for CameraX's CameraSelector: the camera a use case binds to, by lens facing (CameraX's
// values: 0 front, 1 back).
package app.camera;

public final class CameraSelector {
    public static final CameraSelector DEFAULT_FRONT_CAMERA = new CameraSelector(0);
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector(1);

    public final int lensFacing;

    private CameraSelector(int lensFacing) {
        this.lensFacing = lensFacing;
    }
}
