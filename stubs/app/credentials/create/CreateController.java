// Stand-in for androidx.credentials' create-credential controller under the name the code calls: the
// callback its results go to.
package app.credentials.create;

import app.credentials.CredentialCallback;

public class CreateController {
    private final CredentialCallback callback;

    public CreateController(CredentialCallback callback) {
        this.callback = callback;
    }

    public CredentialCallback getCallback() {
        return callback;
    }
}
