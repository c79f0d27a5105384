/*
 * Runs its action only while the host panel is not loading. Clicks made during loading are
 * dropped, not queued.
 */
package app.overlay;

import android.view.View;

public final class GuardedClickListener implements View.OnClickListener {
    public final JourneyPanelView host;
    public final Runnable action;

    public GuardedClickListener(JourneyPanelView host, Runnable action) {
        this.host = host;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        if (host.loading) return;
        action.run();
    }
}
