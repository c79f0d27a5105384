/*
 * Reacts each time a watched view is laid out again. Mode 0 asks the notification service to
 * capture its overlay bounds; any other mode asks the bubble's service to refresh that bubble if
 * it is visible. The old and new coordinates passed in are ignored, so every layout pass triggers
 * the call, even when nothing moved.
 */
package app.overlay;

import android.view.View;

import br.com.obrevex.copilot.OfferNotificationService;

public final class ServiceLayoutChangeListener implements View.OnLayoutChangeListener
{
    public final int mode;
    public final Object target;

    public ServiceLayoutChangeListener(int mode, Object target)
    {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        Object target = this.target;
        switch (mode)
        {
            case 0:
            {
                int version = OfferNotificationService.stateVersion;
                ((OfferNotificationService)target).captureOverlayBounds();
                return;
            }
            default:
            {
                OverlayBubble bubble = (OverlayBubble)target;
                bubble.service.refreshOverlayIfVisible(bubble);
                return;
            }
        }
    }
}
