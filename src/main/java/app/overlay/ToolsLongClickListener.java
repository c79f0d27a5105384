/*
 * Long-pressing the view sends the "open_tools" action with a null argument to the panel;
 * returning true consumes the press, so no click follows it.
 */
package app.overlay;

import android.view.View;

public final class ToolsLongClickListener implements View.OnLongClickListener {
    public final JourneyPanelView controller;

    public ToolsLongClickListener(JourneyPanelView journeyPanelView) {
        this.controller = journeyPanelView;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        this.controller.handleAction("open_tools", null);
        return true;
    }
}
