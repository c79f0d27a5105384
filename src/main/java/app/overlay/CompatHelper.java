package app.overlay;

import android.app.ActivityOptions;
import android.credentials.CredentialOption;
import android.credentials.GetCredentialRequest;
import android.os.Bundle;

public abstract class CompatHelper {
    public static ActivityOptions allowBackgroundStart(ActivityOptions options) {
        return options.setPendingIntentBackgroundActivityStartMode(3);
    }

    public static void noOp() {
    }

    public static CredentialOption.Builder requireSystemProvider(CredentialOption.Builder builder) {
        return builder.setIsSystemProviderRequired(true);
    }

    public static CredentialOption.Builder googleIdOption(Bundle credentialRetrievalData, Bundle candidateQueryData) {
        return new CredentialOption.Builder("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL", credentialRetrievalData, candidateQueryData);
    }

    public static void doNothing() {
    }

    public static GetCredentialRequest.Builder newCredentialRequest(Bundle bundle) {
        return new GetCredentialRequest.Builder(bundle);
    }

    public static void setBackgroundStartMode(ActivityOptions options, int mode) {
        options.setPendingIntentBackgroundActivityStartMode(mode);
    }

    public static void addCredentialOption(GetCredentialRequest.Builder builder, CredentialOption credentialOption) {
        builder.addCredentialOption(credentialOption);
    }

    public static ActivityOptions allowBackgroundStartOnly(ActivityOptions options) {
        return options.setPendingIntentBackgroundActivityStartMode(1);
    }
}
