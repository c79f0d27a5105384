// Stand-in for androidx.credentials' CredentialManagerCallback under the name the code calls (the code
// casts it to its own handler).
package app.credentials;

public interface CredentialCallback {
}
