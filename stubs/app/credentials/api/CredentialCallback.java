// Stand-in for androidx.credentials' CredentialManagerCallback (as the Play-services controllers
// hold it) under the name the code calls: the same callback as app.credentialapi's, which
// ProviderCallbackRunnable takes; it gets either a request's result or its error.
package app.credentials.api;

public interface CredentialCallback extends app.credentialapi.CredentialCallback {
}
