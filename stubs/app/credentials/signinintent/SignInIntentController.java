// Stand-in for Play services' GetSignInIntent flow controller (androidx.credentials' CredentialProviderGetSignInIntentController)
// under the name the code calls. The device has no Google account: whatever HiddenActivity sends
// back on callbackReceiver, the request ends in the no-credential failure, told to the callback
// on the executor (unless the request was cancelled).
package app.credentials.signinintent;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import app.credentials.api.CredentialCallback;
import app.credentials.errors.CodedCredentialError;

import java.util.concurrent.Executor;

public class SignInIntentController {
    public static final String TYPE = "SIGN_IN_INTENT";

    public final Context context;
    public final Executor executor;
    public final CredentialCallback callback;
    public final CancellationSignal cancellationSignal;
    public final ResultReceiver callbackReceiver;

    public SignInIntentController(Context context, Executor executor, CredentialCallback callback, CancellationSignal cancellationSignal) {
        this.context = context;
        this.executor = executor;
        this.callback = callback;
        this.cancellationSignal = cancellationSignal;
        this.callbackReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (cancellationSignal != null && cancellationSignal.isCanceled()) {
                    return;
                }
                String message = resultData == null ? null : resultData.getString("EXCEPTION_MESSAGE");
                CodedCredentialError error = new CodedCredentialError(2, message != null ? message : "No credentials available");
                executor.execute(() -> callback.onError(error));
            }
        };
    }

    public Executor getExecutor() {
        return executor;
    }
}
