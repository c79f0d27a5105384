// Stand-in for androidx.credentials' CredentialManagerCallback under the name the code calls (the
// callers cast it to their own handler type and call nothing on it here).
package callbacks;

public interface ResultCallback {
}
