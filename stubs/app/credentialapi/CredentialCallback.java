// Stand-in for androidx.credentials' CredentialManagerCallback under the name the code calls: gets
// either the result of a credential request or its error.
package app.credentialapi;

public interface CredentialCallback {
    void onResult(Object result);

    void onError(Object error);
}
