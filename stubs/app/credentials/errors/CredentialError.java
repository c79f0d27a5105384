// Stand-in for androidx.credentials' GetCredentialException under the name the code calls: a
// failed credential request, with its type string and message.
package app.credentials.errors;

public class CredentialError extends Exception {
    public final String type;

    public CredentialError(String type, String message) {
        super(message);
        this.type = type;
    }
}
