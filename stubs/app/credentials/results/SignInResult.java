// Stand-in for Play services' BeginSignInResult under the name the code calls: the pending intent
// that shows the account chooser.
package app.credentials.results;

import android.app.PendingIntent;

public final class SignInResult {
    public final PendingIntent pendingIntent;

    public SignInResult(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }
}
