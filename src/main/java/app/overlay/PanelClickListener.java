/*
 * Runs its action on click but blocks it while the host is loading. Which buttons still work
 * during loading depends on the view's tag and on mode.
 */
package app.overlay;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

public final class PanelClickListener implements View.OnClickListener {
    public final int mode;
    public final JourneyPanelView host;
    public final View view;
    public final Runnable action;

    public PanelClickListener(JourneyPanelView host, View view, Runnable action, int mode) {
        this.mode = mode; this.host = host; this.view = view; this.action = action;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
        // Mode 0 casts view to ImageButton, and only when loading. During loading only the
        // panel-close and panel-open-app buttons still act.
        if (host.loading) {
            ImageButton imageButton = (ImageButton) view;
            Object tag = imageButton.getTag();
            if (!"panel-close".equals(tag) && !"panel-open-app".equals(tag)) return;
        }
        action.run();
                return;
            default:
        // Any other mode treats view as a Button, which it must be for the cast while loading.
        // Only panel-close gets through during loading.
        if (host.loading && !"panel-close".equals(((Button) view).getTag())) return;
        action.run();
        }
    }
}
