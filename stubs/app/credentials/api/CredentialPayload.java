// Stand-in for androidx.credentials' Credential under the name the code calls: a credential's
// type and its data bundle.
package app.credentials.api;

import android.os.Bundle;

public class CredentialPayload {
    public final String type;
    public final Bundle data;

    public CredentialPayload(String type, Bundle data) {
        this.type = type;
        this.data = data == null ? new Bundle() : data;
    }
}
