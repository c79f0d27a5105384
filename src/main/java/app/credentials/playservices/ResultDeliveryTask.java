/*
 * Reports a sign-in failure to the callback, which must be an AssetRequestHandler, on whatever
 * thread runs this task. Type 0 passes the error as given, and other types substitute coded error
 * 4 when none was supplied.
 */
package app.credentials.playservices;

import app.credentials.api.CredentialCallback;
import app.credentials.errors.CodedCredentialError;
import app.credentials.errors.CredentialError;
import app.overlay.AssetRequestHandler;

public final class ResultDeliveryTask implements Runnable {
    public final int type;
    public final CredentialCallback callback;
    public final CredentialError result;

    public ResultDeliveryTask(CredentialCallback callback, CredentialError result, int type) {
        this.type = type;
        this.callback = callback;
        this.result = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                ((AssetRequestHandler) this.callback).onGoogleSignInFailure(this.result);
                return;
            default:
                CredentialError error = this.result;
                // A null error is replaced, so the failure callback always gets an error object.
                if (error == null) {
                    error = new CodedCredentialError(4, "No provider data returned");
                }
                ((AssetRequestHandler) this.callback).onGoogleSignInFailure(error);
                return;
        }
    }
}
