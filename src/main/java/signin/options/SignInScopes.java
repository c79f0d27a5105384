/*
 * Holds a shared ClientKey. On class load it also constructs the profile and email Scope objects,
 * without keeping a reference to either.
 */
package signin.options;

import app.keys.ClientKey;

import com.google.android.gms.common.api.Scope;

public abstract class SignInScopes {
    public static final ClientKey SCOPES = new ClientKey(4);

    static {
        new Scope(1, "profile");
        new Scope(1, "email");
    }

}
