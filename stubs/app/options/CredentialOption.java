// Stand-in for androidx.credentials' CredentialOption under the name the code calls: one kind of
// credential a request asks for, with its type and the data sent to providers.
package app.options;

import android.os.Bundle;

public abstract class CredentialOption {
    public final String type;
    public final Bundle requestData;
    public final Bundle candidateQueryData;
    public final boolean isSystemProviderRequired;

    protected CredentialOption(String type, Bundle requestData, Bundle candidateQueryData, boolean isSystemProviderRequired) {
        this.type = type;
        this.requestData = requestData == null ? new Bundle() : requestData;
        this.candidateQueryData = candidateQueryData == null ? new Bundle() : candidateQueryData;
        this.isSystemProviderRequired = isSystemProviderRequired;
    }
}
