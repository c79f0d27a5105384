// Stand-in for androidx.credentials' CreateCredentialException / GetCredentialException under the
// name the code calls: a failure with a type and message.
package app.credentials.response;

public class CredentialResponse extends Exception {
    public final String type;

    public CredentialResponse(String type, String message) {
        super(message);
        this.type = type;
    }
}
