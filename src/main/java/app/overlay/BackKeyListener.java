/*
 * Handles the back key for a QuickLauncher: on release it closes the launcher directly until the
 * web page is ready, then lets the page's handleAppBack decide, falling back to
 * ObreVexShortcut.close(false).
 */
package app.overlay;

import android.view.KeyEvent;
import android.view.View;

public final class BackKeyListener implements View.OnKeyListener {
    public final QuickLauncher owner;

    public BackKeyListener(QuickLauncher quickLauncher) {
        this.owner = quickLauncher;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        QuickLauncher quickLauncher = owner;
        // Back key (4) released (ACTION_UP)
        if (i != 4 || keyEvent.getAction() != 1) {
            // Key-down events and other keys are left unconsumed.
            return false;
        }
        if (!quickLauncher.webReady) {
            quickLauncher.close("", false);
            return true;
        }
        quickLauncher.webView.evaluateJavascript("if(typeof handleAppBack==='function')handleAppBack();else ObreVexShortcut.close(false);", null);
        return true;
    }
}
