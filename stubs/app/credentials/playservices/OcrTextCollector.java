// Stand-in for androidx.credentials' CredentialProviderBaseController helpers under the name the
// code calls (on no helper's list; written with google_a's credential stand-ins): the Play-services
// status codes worth a retry, and the extras that tell HiddenActivity where to answer and which
// flow it serves.
package app.credentials.playservices;

import android.content.Intent;
import android.os.ResultReceiver;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class OcrTextCollector {
    public static final String EXTRA_RESULT_RECEIVER = "RESULT_RECEIVER";
    public static final String EXTRA_TYPE = "TYPE";
    /** Play-services status codes after which a request may be retried (network error, connection suspended). */
    public static final Set ENTRIES = Collections.unmodifiableSet(new HashSet<>(java.util.Arrays.asList(7, 20)));

    private OcrTextCollector() {
    }

    /** Puts the receiver HiddenActivity answers on, and the flow's type, into the intent. */
    public static void attachCallers(ResultReceiver receiver, Intent intent, String type) {
        intent.putExtra(EXTRA_RESULT_RECEIVER, receiver);
        intent.putExtra(EXTRA_TYPE, type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
