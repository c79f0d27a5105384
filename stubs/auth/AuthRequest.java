// Stand-in for androidx.credentials' BeginSignIn controller under the name the code calls: keeps the
// callback the result goes to.
package auth;

import callbacks.ResultCallback;

public final class AuthRequest {
    private final ResultCallback callback;

    public AuthRequest(ResultCallback callback) {
        this.callback = callback;
    }

    public ResultCallback callback() {
        return this.callback;
    }
}
