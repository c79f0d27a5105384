// Stand-in for androidx.credentials' NoCredentialException-like failure of a get request under the
// name the code calls.
package app.credentials.response;

public class CredentialResult extends Exception {
    public CredentialResult(String message) {
        super(message);
    }
}
