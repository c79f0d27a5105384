// Stand-in for androidx.activity's ComponentActivity under the name the code calls; hands on to
// android.app.Activity.
package activity;

import android.app.Activity;

public class HostActivity extends Activity {
}
