// Stand-in for ML Kit's context (the app context its components are made in) under the name the code
// calls; the code only looks it up by type.
package recognition;

import android.content.Context;

public class RecognizerContext {
    public final Context context;

    public RecognizerContext(Context context) {
        this.context = context;
    }
}
