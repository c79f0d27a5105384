package app.overlay;

import app.bridge.ResultCallback;

import br.com.obrevex.copilot.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A copilot request of MainActivity run on its worker thread; the answer goes back on the UI
 * thread. Mode 1 (copilot_enable): fetches the account's copilot config from the backend, then
 * ActivityTask2 mode 1 turns the copilot on if the fetch succeeded for the same account. Mode 2
 * (copilot_offer_history_list): answers with the account's saved offer captures, newest first.
 */
public final class ActivityTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final String requestId;
    public final String accountScope;
    public final ResultCallback callback;

    public ActivityTask(MainActivity activity, String requestId, String accountScope, ResultCallback callback, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.requestId = requestId;
        this.accountScope = accountScope;
        this.callback = callback;
    }

    public ActivityTask(MainActivity activity, String accountScope, ResultCallback callback, String requestId) {
        this(activity, requestId, accountScope, callback, 1);
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        if (mode == 1) {
            boolean synced = accountScope.equals(AccountContext.getActiveAccountHash(activity))
                    && new OverflyStore(activity, 0).syncRemoteConfig();
            activity.runOnUiThread(new ActivityTask2(activity, accountScope, callback, requestId, synced));
            return;
        }
        JSONObject reply;
        if (!accountScope.equals(AccountContext.getActiveAccountHash(activity))) {
            reply = activity.buildReply(requestId, "A conta mudou. Reabra o aplicativo.", false);
        } else {
            reply = activity.buildReply(requestId, "", true);
            try {
                reply.put("offers", new OverflyStore(activity, 1).listCaptures());
            } catch (JSONException | RuntimeException e) {
                reply = activity.buildReply(requestId, "Não foi possível carregar o histórico de ofertas.", false);
            }
        }
        // CommandTask's default kind answers with the payload as it is.
        activity.runOnUiThread(new CommandTask(activity, reply, callback, 11));
    }
}
