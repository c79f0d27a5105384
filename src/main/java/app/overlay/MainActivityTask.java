/*
 * Runnable with three modes for work posted to MainActivity. Mode 0 checks the client version, but
 * only while the activity is resumed. Mode 1 syncs remote configuration through a new
 * OverflyStore. Other modes read the page's authToken through JavaScript and hand the result to
 * ScriptResultCallback kind 0.
 */
package app.overlay;

import br.com.obrevex.copilot.MainActivity;

public final class MainActivityTask implements Runnable {
    public final MainActivity activity;
    public final int mode;

    public MainActivityTask(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0:
                // Skips the check when the activity paused before the task ran.
                if (!mainActivity.resumed) {
                    return;
                }
                mainActivity.checkClientVersion();
                return;
            case 1:
                long[] retryDelays = MainActivity.retryDelaysMs;
                mainActivity.getClass();
                new OverflyStore(mainActivity, 0).syncRemoteConfig();
                return;
            default:
                long[] delays = MainActivity.retryDelaysMs;
                // Running the script needs a web view, a finished page load and a session bridge;
                // if any of them is missing, the task does nothing.
                if (!(mainActivity.webView == null || !mainActivity.pageLoaded || mainActivity.sessionBridge == null)) {
                    // The script returns an empty string when authToken is not a string or reading
                    // it throws, so the callback always receives a JSON string literal.
                    mainActivity.webView.evaluateJavascript("(function(){try{return typeof authToken==='string'?authToken:'';}catch(error){return '';}})();", new ScriptResultCallback(0, mainActivity));
                    return;
                }
                return;
        }
    }
}
