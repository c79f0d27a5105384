// Stand-in for Play services' GoogleSignInOptions.Builder under the name the code calls: the
// fields a sign-in client fills before it builds its GoogleSignInOptions.
package app.builders;

public final class OptionsBuilder {
    /** A Set of Scope. */
    public Object scopes;
    public boolean forceRefresh;
    public boolean idTokenRequested;
    public boolean serverAuthRequested;
    /** A String. */
    public Object hostedDomain;
    /** An android.accounts.Account. */
    public Object account;
    /** A String. */
    public Object accountName;
    /** A Map of extension type to extension. */
    public Object extensions;
    /** A String. */
    public Object serverClientId;
}
