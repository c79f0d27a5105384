package app.overlay;

import android.content.Intent;

import app.bridge.ResultCallback;

import br.com.obrevex.copilot.MainActivity;

import org.json.JSONObject;

/**
 * copilot_config_refresh, run on MainActivity's worker: fetches the account's copilot config from
 * the backend and stores it, then answers on the UI thread. The request's accountId must still be
 * the active account.
 */
public final class ConfigRefreshTask implements Runnable {
    public final MainActivity activity;
    public final JSONObject payload;
    public final ResultCallback callback;
    public final String requestId;

    public ConfigRefreshTask(MainActivity activity, JSONObject payload, ResultCallback callback, String requestId) {
        this.activity = activity;
        this.payload = payload;
        this.callback = callback;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        if (!payload.optString("accountId", "").equals(AccountContext.getActiveAccountId(activity))) {
            activity.runOnUiThread(new ActivityTask2(activity, callback, requestId, false, "A conta mudou. Reabra o aplicativo."));
            return;
        }
        boolean synced = new OverflyStore(activity, 0).syncRemoteConfig();
        if (synced) {
            activity.sendBroadcast(new Intent("br.com.obrevex.copilot.teste.PRESENTATION_CHANGED").setPackage(activity.getPackageName()));
        }
        activity.runOnUiThread(new ActivityTask2(activity, callback, requestId, synced, synced ? "" : "Não foi possível sincronizar a configuração do Copiloto. Tente novamente."));
    }
}
