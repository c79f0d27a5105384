// Stand-in for androidx.credentials' GetSignInIntent controller under the name the code calls: keeps
// the callback the result goes to.
package credentials;

import callbacks.ResultCallback;

public final class CredentialRequest {
    private final ResultCallback callback;

    public CredentialRequest(ResultCallback callback) {
        this.callback = callback;
    }

    public ResultCallback callback() {
        return this.callback;
    }
}
