/*
 * Runs one deferred reply for MainActivity, with the branch fixed by which of three constructors
 * built it. The constructor with the callback last sets mode 0, which sends a JSON result. The one
 * with the callback third sets mode 1, which finishes turning the Copilot on for the signed-in
 * account. The one with the callback second sets mode 2, which sends a plain reply built from the
 * stored strings and flag. All inputs are final fields, so each run sees the values captured at
 * construction.
 */
package app.overlay;

import android.os.SystemClock;

import app.bridge.ResultCallback;

import br.com.obrevex.copilot.MainActivity;
import br.com.obrevex.copilot.OfferNotificationService;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityTask2 implements Runnable {
    /**
     * Chooses the branch in run(); the three constructors differ only in parameter order, so the
     * order of arguments at the call site decides the mode.
     */
    public final int mode;
    public final MainActivity activity;
    public final ResultCallback callback;
    public final boolean enabled;
    public final String message;
    /**
     * In mode 1 this holds the account token checked against the active account and message goes
     * first to buildReply; in mode 2 value goes first and message second.
     */
    public final String value;
    public ActivityTask2(MainActivity activity, ResultCallback callback, String str, boolean z, String str2) {
        this.mode = 2;
        this.activity = activity;
        this.callback = callback;
        this.value = str;
        this.enabled = z;
        this.message = str2;
    }

    public ActivityTask2(MainActivity mainActivity, String str, ResultCallback callback, String str2, boolean z) {
        this.mode = 1;
        this.activity = mainActivity;
        this.value = str;
        this.callback = callback;
        this.message = str2;
        this.enabled = z;
    }

    public ActivityTask2(MainActivity mainActivity, String str, boolean z, String str2, ResultCallback callback) {
        this.mode = 0;
        this.activity = mainActivity;
        this.value = str;
        this.enabled = z;
        this.message = str2;
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ResultCallback resultCallback = this.callback;
        String str = this.value;
        MainActivity mainActivity = this.activity;
        String str2 = this.message;
        boolean z = this.enabled;
        switch (this.mode) {
            case 0:
                long[] delays = MainActivity.retryDelaysMs;
                // When the flag is true, the fixed gallery text is stored under "message",
                // replacing any entry buildResultJson put under that key.
                JSONObject result = MainActivity.buildResultJson(str, str2, z);
                if (z) {
                    try {
                        result.put("message", "Vídeo salvo na galeria, em Trajetix - Gravações.");
                    } catch (JSONException ignored) {
                    }
                }
                mainActivity.sendJson(resultCallback, result);
                break;
            case 1: {
                long[] delays1 = MainActivity.retryDelaysMs;
                // An empty token is rejected by the isEmpty check before the active account is
                // hashed, so it can never match.
                String canonicalAccountToken = value;
                // The request only applies if the signed-in account has not changed meanwhile
                boolean valid = !canonicalAccountToken.isEmpty() && canonicalAccountToken.equals(AccountContext.hashAccountId(AccountContext.getActiveAccountId(mainActivity)));
                ResultCallback reply = callback;
                if (!valid) {
                    MainActivity.sendReply(reply, mainActivity.buildReply(str2, "A sessão mudou. Entre novamente para ativar o Copiloto desta conta.", false));
                } else if (!z) {
                    // Here the flag reports whether the configuration sync worked; false answers
                    // with a sync-failure text and a false result.
                    MainActivity.sendReply(reply, mainActivity.buildReply(str2, "Não foi possível sincronizar a configuração do Copiloto. Tente novamente.", false));
                } else {
                    try {
                        CopilotHelper.setCopilotEnabled(mainActivity, true);
                        // Pre-incrementing gives this activation a new number, which is handed to
                        // scheduleActivationCheck along with the token.
                        int i = ++mainActivity.activationRequestId;
                        OfferNotificationService.rearmListener(mainActivity);
                        // The deadline is 7000 ms ahead on the elapsed-realtime clock, which keeps
                        // counting in deep sleep and ignores wall-clock changes; e.g. now 50000
                        // gives 57000.
                        mainActivity.scheduleActivationCheck(str2, reply, canonicalAccountToken, i, SystemClock.elapsedRealtime() + 7000L, 0);
                    } catch (RuntimeException unused) {
                        // Any RuntimeException from enabling, rearming or scheduling turns the
                        // stored Copilot flag back off, so it does not stay on after a failed
                        // activation.
                        CopilotHelper.setCopilotEnabled(mainActivity, false);
                        MainActivity.sendReply(reply, mainActivity.buildReply(str2, "O Android não permitiu ativar o Copiloto.", false));
                    }
                }
                break;
            }
            default:
                long[] delays2 = MainActivity.retryDelaysMs;
                MainActivity.sendReply(resultCallback, mainActivity.buildReply(str, str2, z));
                break;
        }
    }
}
