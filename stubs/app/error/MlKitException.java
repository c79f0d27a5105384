// Stand-in for ML Kit's MlKitException under the name the code calls: a checked exception carrying
// a message and its cause.
package app.error;

public class MlKitException extends Exception {
    public MlKitException(String message, Throwable cause) {
        super(message, cause);
    }
}
