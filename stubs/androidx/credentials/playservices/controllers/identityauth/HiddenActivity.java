// Stand-in for androidx.credentials' HiddenActivity (the invisible activity that shows Play
// services' account chooser). The device has no Google account: it answers the ResultReceiver
// it was started with (any extra holding one) with the no-credential failure, then finishes.
package androidx.credentials.playservices.controllers.identityauth;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;

public class HiddenActivity extends Activity {
    public static final String FAILURE_RESPONSE = "FAILURE_RESPONSE";
    public static final String EXCEPTION_TYPE = "EXCEPTION_TYPE";
    public static final String EXCEPTION_MESSAGE = "EXCEPTION_MESSAGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent() == null ? null : getIntent().getExtras();
        ResultReceiver receiver = null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof ResultReceiver) {
                    receiver = (ResultReceiver) value;
                    break;
                }
            }
        }
        if (receiver != null) {
            Bundle answer = new Bundle();
            answer.putBoolean(FAILURE_RESPONSE, true);
            answer.putString(EXCEPTION_TYPE, "android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL");
            answer.putString(EXCEPTION_MESSAGE, "No credentials available");
            receiver.send(RESULT_CANCELED, answer);
        }
        setResult(RESULT_CANCELED);
        finish();
    }
}
