/*
 * Holds every argument of one MainActivity.runAttempt call and, when run, makes that call again.
 * Scope, callback, label, mode and timestamp pass through unchanged, so the timestamp keeps its
 * value from when the task was built. Only attempt changes: a task built with attempt 2 runs
 * attempt 3.
 */
package app.overlay;

import app.bridge.ResultCallback;
import br.com.obrevex.copilot.MainActivity;

// Reexecuta o comando na Activity com o contador de tentativas incrementado.
public final class RetryTask implements Runnable {
    public final MainActivity activity;
    public final String scope;
    public final ResultCallback callback;
    public final String label;
    public final int mode;
    public final long timestamp;
    public final int attempt;

    public RetryTask(
        MainActivity activity,
        String scope,
        ResultCallback callback,
        String label,
        int mode,
        long timestamp,
        int attempt
    ) {
        this.activity = activity;
        this.scope = scope;
        this.callback = callback;
        this.label = label;
        this.mode = mode;
        this.timestamp = timestamp;
        this.attempt = attempt;
    }

    @Override
    public final void run() { activity.runAttempt(scope, callback, label, mode, timestamp, attempt + 1); }
}
