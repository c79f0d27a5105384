// Stand-in for Firebase encoders' EncodingException under the name the code calls.
package app.errors;

public class EncodingException extends RuntimeException {
    public EncodingException(String message) {
        super(message);
    }

    public EncodingException(String message, Throwable cause) {
        super(message, cause);
    }
}
