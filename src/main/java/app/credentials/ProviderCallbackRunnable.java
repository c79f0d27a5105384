/*
 * Runnable that chooses an action from the lambdaId given at construction. Ids 0 to 6 each forward
 * the callback to a different static handler in CredentialProviderPlayServicesImpl. Id 7 and every
 * other value report a CredentialError with code 4 to the callback.
 */
package app.credentials;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import app.credentialapi.CredentialCallback;
import app.credentialerrors.CredentialError;
import app.overlay.AssetRequestHandler;

public final class ProviderCallbackRunnable implements Runnable {
    /**
     * Fixed at construction and read on each run; note the constructor takes the callback first
     * and the id second.
     */
    public final int lambdaId;
    public final CredentialCallback callback;

    public ProviderCallbackRunnable(CredentialCallback credentialCallback, int i) {
        this.lambdaId = i;
        this.callback = credentialCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.lambdaId) {
            case 0:
                CredentialProviderPlayServicesImpl.$r8$lambda$hCjUIdJpkFZZ_R4jPEVDfW9xTXk(this.callback);
                return;
            case 1:
                CredentialProviderPlayServicesImpl.$r8$lambda$v5kLi_w59Ybz8Cu6DmJc3hm3YW4(this.callback);
                return;
            case 2:
                CredentialProviderPlayServicesImpl.$r8$lambda$ZmeORH0b9a1FJ17DY04w0WU6DDE(this.callback);
                return;
            case 3:
                CredentialProviderPlayServicesImpl.$r8$lambda$27hAKj8hhFiHQnNA1lTKsiG_Oxw(this.callback);
                return;
            case 4:
                CredentialProviderPlayServicesImpl.$r8$lambda$e26_TJ45BetGQtJZIcAQ5s9rm3c(this.callback);
                return;
            case 5:
                CredentialProviderPlayServicesImpl.$r8$lambda$v2_cK85gsZZQw32xnN1qU13GbKQ(this.callback);
                return;
            case 6:
                CredentialProviderPlayServicesImpl.$r8$lambda$eKxW_gs1lUPICybr1syVFaQsVp0(this.callback);
                return;
            case 7:
                // Ids 7 and default cast the callback to AssetRequestHandler, so a callback of
                // another type throws ClassCastException. They differ only in message: 7 reports
                // missing provider data, while default reports a selector launch failure. Default
                // also covers any id outside 0 to 7, such as 8 or -1.
                CredentialError credentialError = new CredentialError(4, "No provider data returned.");
                ((AssetRequestHandler) this.callback).onGoogleSignInFailure(credentialError);
                return;
            default:
                CredentialError credentialError2 = new CredentialError(4, "Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context.");
                ((AssetRequestHandler) this.callback).onGoogleSignInFailure(credentialError2);
                return;
        }
    }
}
