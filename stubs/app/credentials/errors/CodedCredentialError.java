// Stand-in for androidx.credentials' credential exceptions picked by a code (merged under one
// name) under the name the code calls; the type strings are the Android API's
// GetCredentialException types (2 is "no credential", 4 "unknown").
package app.credentials.errors;

import app.credentialerrors.CredentialError;

public final class CodedCredentialError extends app.credentials.errors.CredentialError {
    public final int code;

    public CodedCredentialError(int code, String message) {
        super(CredentialError.typeOf(code), message);
        this.code = code;
    }
}
