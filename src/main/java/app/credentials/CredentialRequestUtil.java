/*
 * Two static checks used by the credential flow: whether a cancellation signal has fired, and
 * whether a request holds a credential option.
 */
package app.credentials;

import android.os.CancellationSignal;
import android.util.Log;

import java.util.List;

import app.checks.Preconditions;

import app.options.CredentialOption;

import app.credentialapi.CredentialRequest;

public final class CredentialRequestUtil {
    /**
     * A null signal is logged and treated as not canceled, so true comes back only for a non-null
     * signal that has fired. Both of those paths log under the tag PlayServicesImpl.
     */
    public static boolean isCanceled(CancellationSignal cancellationSignal) {
        if (cancellationSignal != null) {
            if (cancellationSignal.isCanceled()) {
                Log.i("PlayServicesImpl", "the flow has been canceled");
                return true;
            }
        } else {
            Log.i("PlayServicesImpl", "No cancellationSignal found");
        }
        return false;
    }

    /**
     * The request is checked for null first. The loop returns true at the first option that passes
     * the check, and false when the option list is empty.
     */
    public static boolean hasCredentialOption(CredentialRequest credentialRequest) {
        Preconditions.checkNotNull("request", credentialRequest);
        for (CredentialOption credentialOption : (List<CredentialOption>) credentialRequest.options) {
            if (credentialOption instanceof CredentialOption) {
                return true;
            }
        }
        return false;
    }
}
