// Stand-in for datatransport's AlarmManagerSchedulerBroadcastReceiver (woken by an upload alarm): it only
// logs the backend and attempt; a is the static field the code reads.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class AlarmManagerSchedulerBroadcastReceiver extends BroadcastReceiver {
    public static int a;

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        String backend = data == null ? null : data.getQueryParameter("backendName");
        int attempt = intent == null ? 0 : intent.getIntExtra("attemptNumber", 0);
        Log.d("AlarmManagerSchedulerBroadcastReceiver", "Upload alarm for backend " + backend + ", attempt " + attempt);
        a++;
    }
}
