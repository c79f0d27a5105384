// Stand-in for androidx.credentials' get-credential controller under the name the code calls: the
// callback its results go to.
package app.credentials.get;

import app.credentials.CredentialCallback;

public class GetController {
    private final CredentialCallback callback;

    public GetController(CredentialCallback callback) {
        this.callback = callback;
    }

    public CredentialCallback getCallback() {
        return callback;
    }
}
