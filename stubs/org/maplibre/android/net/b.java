// Stand-in for MapLibre's ConnectivityReceiver under the shortened name the code calls: one receiver per
// process (e), its context (b) and the count of maps using it (c); it keeps the last connectivity it heard.
package org.maplibre.android.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class b extends BroadcastReceiver {
    public static b e;

    public final Context b;
    public int c;
    public Boolean connected;

    private b(Context context) {
        this.b = context;
    }

    // The process's receiver.
    public static synchronized b a(Context context) {
        if (e == null) {
            Context app = context.getApplicationContext();
            e = new b(app != null ? app : context);
        }
        return e;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) b.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        connected = info != null && info.isConnected();
    }
}
