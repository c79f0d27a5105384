/*
 * Continuation that holds a cancellation signal, an executor and a credential callback, and on
 * apply passes all three, plus the incoming value, to a static handler in
 * CredentialProviderPlayServicesImpl.
 */
package app.credentials;

import app.functions.Continuation;

import android.os.CancellationSignal;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import java.util.concurrent.Executor;

import app.credentialapi.CredentialCallback;

public final class CancellationCallback implements Continuation {
    public final CancellationSignal signal;
    public final Executor executor;
    public final CredentialCallback callback;

    public CancellationCallback(CancellationSignal signal, Executor executor, CredentialCallback callback) {
        this.signal = signal;
        this.executor = executor;
        this.callback = callback;
    }

    @Override // app.functions.Continuation
    public final Object apply(Object obj) {
        CredentialCallback credentialCallback = this.callback;
        return CredentialProviderPlayServicesImpl.$r8$lambda$CkXA6uyZF5r3Uy4uE_kF2MrG3TY(this.signal, this.executor, credentialCallback, (Void) obj);
    }
}
