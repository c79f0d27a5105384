/*
 * Sign-in client built on the Play Services base class. Its constructor turns optional
 * GoogleSignInOptions into final options: it copies them into an OptionsBuilder, replaces the
 * server client id, merges scopes from tripMetrics and adjusts the scope set. The overrides give
 * the base class the service descriptor, the start action and the binder-to-interface conversion
 * it needs to connect.
 */
package app.signin;

import app.component.ConnectionListener;

import android.accounts.Account;
import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.builders.OptionsBuilder;

import app.opener.TripMetrics;

import app.ids.ServerClientIds;

public final class SignInClient extends com.google.android.gms.common.internal.a_2 {
    public final GoogleSignInOptions signInOptions;

    public SignInClient(Context context, Looper looper, TripMetrics tripMetrics, GoogleSignInOptions googleSignInOptions, ConnectionListener connectionListener, ConnectionListener connectionListener2) {
        // The superclass receives the two connection listeners and tripMetrics.
        super(context, looper, 91, tripMetrics, connectionListener, connectionListener2);
        OptionsBuilder optionsBuilder;
        if (googleSignInOptions != null) {
            optionsBuilder = new OptionsBuilder();
            optionsBuilder.scopes = new HashSet();
            optionsBuilder.extensions = new HashMap();
            // When options are given, every field is copied into the builder; null options leave
            // the builder with empty scopes and extensions.
            ArrayList arrayList = googleSignInOptions.Q;
            optionsBuilder.scopes = new HashSet(arrayList);
            optionsBuilder.forceRefresh = googleSignInOptions.T;
            optionsBuilder.idTokenRequested = googleSignInOptions.U;
            optionsBuilder.serverAuthRequested = googleSignInOptions.S;
            optionsBuilder.hostedDomain = googleSignInOptions.V;
            optionsBuilder.account = googleSignInOptions.R;
            optionsBuilder.accountName = googleSignInOptions.W;
            optionsBuilder.extensions = GoogleSignInOptions.c(googleSignInOptions.X);
            optionsBuilder.serverClientId = googleSignInOptions.Y;
        } else {
            optionsBuilder = new OptionsBuilder();
            optionsBuilder.scopes = new HashSet();
            optionsBuilder.extensions = new HashMap();
        }
        // The default server client id always overwrites any value copied from the given options.
        optionsBuilder.serverClientId = ServerClientIds.defaultId();
        // Each scope in tripMetrics.scopes is added to the builder, and the HashSet drops
        // duplicates of scopes already copied.
        Set set = (Set) tripMetrics.scopes;
        if (!set.isEmpty()) {
            for (Scope scope : (Set<Scope>) set) {
                Scope[] scopeArr = new Scope[0];
                HashSet hashSet = (HashSet) optionsBuilder.scopes;
                hashSet.add(scope);
                hashSet.addAll(Arrays.asList(scopeArr));
            }
        }
        // Scopes c0 and b0 never both survive: when c0 is present, b0 is removed.
        Scope scope2 = GoogleSignInOptions.c0;
        HashSet hashSet2 = (HashSet) optionsBuilder.scopes;
        if (hashSet2.contains(scope2)) {
            Scope scope3 = GoogleSignInOptions.b0;
            if (hashSet2.contains(scope3)) {
                hashSet2.remove(scope3);
            }
        }
        // Scope a0 is added when server auth is requested and either there is no account or the
        // scope set is non-empty. For example, server auth with an account and no scopes adds
        // nothing.
        if (optionsBuilder.serverAuthRequested && (((Account) optionsBuilder.account) == null || !hashSet2.isEmpty())) {
            hashSet2.add(GoogleSignInOptions.a0);
        }
        // The scope list is copied from a HashSet, so its order is not fixed.
        this.signInOptions = new GoogleSignInOptions(3, new ArrayList(hashSet2), (Account) optionsBuilder.account, optionsBuilder.serverAuthRequested, optionsBuilder.forceRefresh, optionsBuilder.idTokenRequested, (String) optionsBuilder.hostedDomain, (String) optionsBuilder.accountName, (HashMap) optionsBuilder.extensions, (String) optionsBuilder.serverClientId);
    }

    @Override // com.google.android.gms.common.internal.a_2
    public final int m() {
        return 12451000;
    }

    @Override // com.google.android.gms.common.internal.a_2
    public final IInterface n(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.auth.api.signin.internal.ISignInService");
        return queryLocalInterface instanceof SignInServiceProxy ? (SignInServiceProxy) queryLocalInterface : new SignInServiceProxy(iBinder, "com.google.android.gms.auth.api.signin.internal.ISignInService", 0);
    }

    @Override // com.google.android.gms.common.internal.a_2
    public final String r() {
        return "com.google.android.gms.auth.api.signin.internal.ISignInService";
    }

    @Override // com.google.android.gms.common.internal.a_2
    public final String s() {
        return "com.google.android.gms.auth.api.signin.service.START";
    }
}
