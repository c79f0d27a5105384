// Stand-in for CameraX's EncodeException under the name the code calls.
package encoder;

public class EncodeError extends Exception {
    public final int errorType;

    public EncodeError(int errorType, String message, Throwable cause) {
        super(message, cause);
        this.errorType = errorType;
    }
}
