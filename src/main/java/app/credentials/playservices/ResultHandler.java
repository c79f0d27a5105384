/*
 * Handles the result of a credential request step, and type decides how obj is read. Type 0
 * forwards a non-null CredentialError to ResultDeliveryTask on an executor, while type 1 and any
 * other type launch HiddenActivity carrying the pending intent they got. The signal field holds an
 * Executor for type 0 and a CancellationSignal otherwise, and target is the callback or controller
 * that the branch expects. Every branch returns GeoUtil.INSTANCE.
 */
package app.credentials.playservices;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.CancellationSignal;

import androidx.credentials.playservices.controllers.identityauth.HiddenActivity;

import app.camera.DeferredTaskRunner;
import app.credentials.CredentialRequestUtil;
import app.credentials.api.CredentialCallback;
import app.credentials.beginsignin.BeginSignInController;
import app.credentials.errors.CredentialError;
import app.credentials.results.SignInResult;
import app.credentials.signinintent.SignInIntentController;
import app.functions.OneArgFunction;
import app.internal.Preconditions;
import app.util.GeoUtil;

import java.util.concurrent.Executor;

public final class ResultHandler implements OneArgFunction {
    public final int type;
    public final Object signal;
    public final Object target;

    public ResultHandler(Object signal, int type, Object target) {
        this.type = type;
        this.signal = signal;
        this.target = target;
    }

    @Override // app.functions.OneArgFunction
    public final Object invoke(Object obj) {
        switch (this.type) {
            case 0:
                CredentialError error = (CredentialError) obj;
                Preconditions.checkNotNull("e", error);
                ((Executor) this.signal).execute(new ResultDeliveryTask((CredentialCallback) this.target, error, 0));
                return GeoUtil.INSTANCE;
            case 1:
                SignInResult result = (SignInResult) obj;
                CancellationSignal signal = (CancellationSignal) this.signal;
                // Nothing is launched once the request has been canceled.
                if (!CredentialRequestUtil.isCanceled(signal)) {
                    BeginSignInController provider = (BeginSignInController) this.target;
                    Intent intent = new Intent(provider.context, HiddenActivity.class);
                    // The intent carries the controller's callback receiver under the
                    // BEGIN_SIGN_IN tag, plus the flow's pending intent as an extra.
                    OcrTextCollector.attachCallers(provider.callbackReceiver, intent, "BEGIN_SIGN_IN");
                    intent.putExtra("EXTRA_FLOW_PENDING_INTENT", result.pendingIntent);
                    try {
                        provider.context.startActivity(intent);
                    } catch (Exception e) {
                        // Cancellation is checked again after a failed launch, so a request
                        // canceled in the meantime gets no failure report; otherwise
                        // DeferredTaskRunner 5 runs on the controller's executor.
                        if (!CredentialRequestUtil.isCanceled(signal)) {
                            provider.getExecutor().execute(new DeferredTaskRunner(5, provider));
                        }
                    }
                }
                return GeoUtil.INSTANCE;
            default:
                PendingIntent result2 = (PendingIntent) obj;
                Preconditions.checkNotNull("result", result2);
                CancellationSignal signal2 = (CancellationSignal) this.signal;
                // Same steps as type 1, but for a raw PendingIntent, tagged SIGN_IN_INTENT, with a
                // failed launch reported through DeferredTaskRunner 8.
                if (!CredentialRequestUtil.isCanceled(signal2)) {
                    SignInIntentController flow = (SignInIntentController) this.target;
                    Intent intent2 = new Intent(flow.context, HiddenActivity.class);
                    OcrTextCollector.attachCallers(flow.callbackReceiver, intent2, "SIGN_IN_INTENT");
                    intent2.putExtra("EXTRA_FLOW_PENDING_INTENT", result2);
                    try {
                        flow.context.startActivity(intent2);
                    } catch (Exception e2) {
                        if (!CredentialRequestUtil.isCanceled(signal2)) {
                            flow.getExecutor().execute(new DeferredTaskRunner(8, flow));
                        }
                    }
                }
                return GeoUtil.INSTANCE;
        }
    }
}
