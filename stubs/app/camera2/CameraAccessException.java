// Stand-in for CameraX's CameraAccessExceptionCompat under the name the code calls: a camera
// access failure with its reason code, thrown while a capture session opens.
package app.camera2;

public class CameraAccessException extends Exception {
    public final int reason;

    public CameraAccessException(int reason, String message) {
        super(message);
        this.reason = reason;
    }

    public CameraAccessException(int reason, String message, Throwable cause) {
        super(message, cause);
        this.reason = reason;
    }

    public final int getReason() {
        return reason;
    }
}
