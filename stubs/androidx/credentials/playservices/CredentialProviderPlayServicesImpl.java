// Stand-in for androidx.credentials' CredentialProviderPlayServicesImpl (the Play-services
// credential provider): only the shrinker's lambda bodies the code calls. The device has no Google
// account, so each request ends in the no-credential failure, told to the callback on its
// executor; clearing the (absent) credential state succeeds.
package androidx.credentials.playservices;

import android.content.Context;
import android.os.CancellationSignal;
import android.util.Log;

import app.common.Holder;
import app.credentialapi.CredentialCallback;
import app.credentialerrors.CredentialError;
import app.functions.Continuation;

import java.util.concurrent.Executor;

public final class CredentialProviderPlayServicesImpl {
    private static final String TAG = "PlayServicesImpl";

    public final Context context;

    public CredentialProviderPlayServicesImpl(Context context) {
        this.context = context;
    }

    private static boolean canceled(CancellationSignal signal) {
        if (signal != null && signal.isCanceled()) {
            Log.i(TAG, "the flow has been canceled");
            return true;
        }
        return false;
    }

    private static void noCredential(CredentialCallback callback) {
        callback.onError(new CredentialError(CredentialError.NO_CREDENTIAL, "No credentials available"));
    }

    /** A get-credential request: with no Google account here, the callback gets the no-credential failure. */
    public void onGetCredential(CancellationSignal signal, Executor executor, CredentialCallback callback) {
        if (!canceled(signal)) {
            executor.execute(() -> noCredential(callback));
        }
    }

    /** Clearing the credential state succeeded: the callback gets a null result. */
    public static Object $r8$lambda$CkXA6uyZF5r3Uy4uE_kF2MrG3TY(CancellationSignal signal, Executor executor, CredentialCallback callback, Void unused) {
        if (!canceled(signal)) {
            executor.execute(() -> callback.onResult(null));
        }
        return null;
    }

    /** Clearing the credential state failed: the callback gets an unknown error with its message. */
    public static void $r8$lambda$KPnyPsbzUo0kEQwputkdgA68I1Y(CredentialProviderPlayServicesImpl impl, CancellationSignal signal, Executor executor, CredentialCallback callback, Exception e) {
        Log.w(TAG, "During clear credential sign out failed with " + e);
        if (!canceled(signal)) {
            executor.execute(() -> callback.onError(new CredentialError(CredentialError.UNKNOWN, e.getMessage())));
        }
    }

    /** A success listener's body: hands the task's result on to the continuation. */
    public static void $r8$lambda$wNyRQU4FRR3qZkFIXqBcIQRWXcc(Continuation continuation, Object result) {
        continuation.apply(result);
    }

    public static void $r8$lambda$hCjUIdJpkFZZ_R4jPEVDfW9xTXk(CredentialCallback callback) {
        noCredential(callback);
    }

    public static void $r8$lambda$v5kLi_w59Ybz8Cu6DmJc3hm3YW4(CredentialCallback callback) {
        noCredential(callback);
    }

    public static void $r8$lambda$ZmeORH0b9a1FJ17DY04w0WU6DDE(CredentialCallback callback) {
        noCredential(callback);
    }

    public static void $r8$lambda$27hAKj8hhFiHQnNA1lTKsiG_Oxw(CredentialCallback callback) {
        noCredential(callback);
    }

    public static void $r8$lambda$e26_TJ45BetGQtJZIcAQ5s9rm3c(CredentialCallback callback) {
        noCredential(callback);
    }

    public static void $r8$lambda$v2_cK85gsZZQw32xnN1qU13GbKQ(CredentialCallback callback) {
        noCredential(callback);
    }

    public static void $r8$lambda$eKxW_gs1lUPICybr1syVFaQsVp0(CredentialCallback callback) {
        noCredential(callback);
    }

    /** A response arrived: a callback that takes answers gets the held value. */
    public static void $r8$lambda$EfEsA0oxTYc7AqOZZSNy2cLCz_o(app.credentials.CredentialCallback callback, Holder response) {
        if (callback instanceof CredentialCallback) {
            ((CredentialCallback) callback).onResult(response == null ? null : response.value);
        }
    }

    /** A request failed: a callback that takes answers gets the exception. */
    public static void $r8$lambda$AS0yfz0pVQO1Ewzm5zGeHqWtm6I(app.credentials.CredentialCallback callback, Exception e) {
        if (callback instanceof CredentialCallback) {
            ((CredentialCallback) callback).onError(e);
        }
    }
}
