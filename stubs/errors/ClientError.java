// Stand-in for a credentials / Play services client error (an ApiException-like code and message)
// under the name the code calls.
package errors;

public final class ClientError extends Exception {
    public final int code;

    public ClientError(int code, String message) {
        super(message);
        this.code = code;
    }
}
