package app.overlay;

import android.view.View;

/**
 * Forwards every click to action. The clicked view is not used.
 */
public final class RunnableClickListener implements View.OnClickListener {
    public final int mode;
    public final Runnable action;

    public RunnableClickListener(Runnable action, int mode) {
        this.mode = mode;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                action.run();
                break;
            default:
                action.run();
                break;
        }
    }
}
