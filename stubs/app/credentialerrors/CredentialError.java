// Stand-in for androidx.credentials' credential exceptions (merged under one name, the int picks
// which) under the name the code calls; the type strings are the Android API's
// GetCredentialException types.
package app.credentialerrors;

public class CredentialError extends Exception {
    public static final int USER_CANCELED = 0;
    public static final int INTERRUPTED = 1;
    public static final int NO_CREDENTIAL = 2;
    public static final int PROVIDER_CONFIGURATION = 3;
    public static final int UNKNOWN = 4;

    public final int kind;
    public final String type;

    public CredentialError(int kind, String message) {
        super(message);
        this.kind = kind;
        this.type = typeOf(kind);
    }

    public static String typeOf(int kind) {
        switch (kind) {
            case USER_CANCELED:
                return "android.credentials.GetCredentialException.TYPE_USER_CANCELED";
            case INTERRUPTED:
                return "android.credentials.GetCredentialException.TYPE_INTERRUPTED";
            case NO_CREDENTIAL:
                return "android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL";
            case PROVIDER_CONFIGURATION:
                return "androidx.credentials.TYPE_GET_CREDENTIAL_PROVIDER_CONFIGURATION_EXCEPTION";
            default:
                return "android.credentials.GetCredentialException.TYPE_UNKNOWN";
        }
    }
}
