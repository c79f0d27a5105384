// Stand-in for Play services' GoogleSignInOptions under the field names the code reads: it keeps the
// requested scopes, account, flags, hosted domain, account name, extensions and server client id.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleSignInOptions {
    /** openid, added when server auth is requested. */
    public static final Scope a0 = new Scope(1, "openid");
    /** games_lite, dropped when c0 is present. */
    public static final Scope b0 = new Scope(1, "https://www.googleapis.com/auth/games_lite");
    /** games. */
    public static final Scope c0 = new Scope(1, "https://www.googleapis.com/auth/games");

    public final int P;
    public final ArrayList Q;
    public final Account R;
    public final boolean S;
    public final boolean T;
    public final boolean U;
    public final String V;
    public final String W;
    /** The extensions as a list of (type, extension) entries; c turns it back into a map. */
    public final ArrayList X;
    public final String Y;

    public GoogleSignInOptions(int version, ArrayList scopes, Account account, boolean serverAuthRequested,
            boolean forceRefresh, boolean idTokenRequested, String hostedDomain, String accountName,
            HashMap extensions, String serverClientId) {
        this.P = version;
        this.Q = scopes == null ? new ArrayList() : new ArrayList(scopes);
        this.R = account;
        this.S = serverAuthRequested;
        this.T = forceRefresh;
        this.U = idTokenRequested;
        this.V = hostedDomain;
        this.W = accountName;
        this.X = new ArrayList();
        if (extensions != null) {
            for (Object o : extensions.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                this.X.add(new AbstractMap.SimpleImmutableEntry(e.getKey(), e.getValue()));
            }
        }
        this.Y = serverClientId;
    }

    /** Rebuilds the extension map from the entry list kept in X; null gives an empty map. */
    public static HashMap c(List entries) {
        HashMap map = new HashMap();
        if (entries != null) {
            for (Object o : entries) {
                Map.Entry e = (Map.Entry) o;
                map.put(e.getKey(), e.getValue());
            }
        }
        return map;
    }
}
