// Stand-in for androidx.credentials' GetCredentialRequest under the name the code calls: the list
// of credential options asked for.
package app.credentialapi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CredentialRequest {
    public final List options;

    public CredentialRequest(List options) {
        this.options = Collections.unmodifiableList(new ArrayList(options));
    }
}
