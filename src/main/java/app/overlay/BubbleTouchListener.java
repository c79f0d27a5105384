package app.overlay;

import android.view.MotionEvent;
import android.view.View;

import br.com.obrevex.copilot.JourneyBubbleService;

/**
 * Drags the journey bubble and opens or closes the panel on a tap. A gesture that moves more than
 * the touch slop is a drag; the bubble stays on the screen, below the status bar.
 */
public final class BubbleTouchListener implements View.OnTouchListener {
    public final JourneyBubbleService service;
    public final int touchSlop;
    public float downRawX;
    public float downRawY;
    public int startX;
    public int startY;
    public boolean dragging;

    public BubbleTouchListener(JourneyBubbleService service, int touchSlop) {
        this.service = service;
        this.touchSlop = touchSlop;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (service.bubbleParams == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = service.bubbleParams.x;
                startY = service.bubbleParams.y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                if (!dragging && Math.hypot(dx, dy) > touchSlop) dragging = true;
                if (dragging && service.windowManager != null && service.bubbleLayout != null) {
                    int width = service.getResources().getDisplayMetrics().widthPixels;
                    int height = service.getResources().getDisplayMetrics().heightPixels;
                    service.bubbleParams.x = Math.max(0, Math.min(width - view.getWidth(), startX + (int) dx));
                    service.bubbleParams.y = Math.max(service.dpToPx(24), Math.min(height - view.getHeight() - service.dpToPx(48), startY + (int) dy));
                    try {
                        service.windowManager.updateViewLayout(service.bubbleLayout, service.bubbleParams);
                    } catch (RuntimeException ignored) {
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    view.performClick();
                    if (service.overlayPanel != null) service.hideOverlays();
                    else service.showOverlay();
                }
                return true;
            default:
                return true;
        }
    }
}
