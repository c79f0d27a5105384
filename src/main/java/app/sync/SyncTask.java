package app.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.camera.DispatchAdapter;
import app.overlay.JourneySync;

/**
 * Uploads an account's queued journey events on JourneySync's executor. When the upload stops on
 * an error and a callback was given, the callback hears of it on the main thread (the bubble
 * service then tells the user the history will follow).
 */
public final class SyncTask implements Runnable {
    public final Context context;
    public final String scope;
    public final DispatchAdapter callback;
    public final int kind;

    public SyncTask(Context context, String scope, DispatchAdapter callback, int kind) {
        this.context = context;
        this.scope = scope;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!JourneySync.needsSync(context, scope)) return;
        String error = JourneySync.syncPending(context, scope);
        if (callback != null && !error.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(() -> callback.showSyncToast(scope, error));
        }
    }
}
