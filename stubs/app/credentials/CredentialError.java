// Stand-in for an androidx.credentials response handed to the success callback, under the name the
// code calls: its credential type and data.
package app.credentials;

import android.os.Bundle;

public class CredentialError {
    public final String type;
    public final Bundle data;

    public CredentialError(String type, Bundle data) {
        this.type = type;
        this.data = data;
    }
}
