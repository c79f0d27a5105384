/*
 * Moves the floating bubble window with the finger and turns a plain tap into a pause toggle of
 * the community monitor. A down event records the raw touch point and the window's start position,
 * then posts longPressTask on the host's handler after the system long-press timeout. A move past
 * 7 dp starts a drag and withdraws that task, and cancel or up withdraw it too. Every event is
 * consumed, so the bubble receives the whole gesture.
 */
package app.overlay;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import tasks.LongPressTask;

import br.com.obrevex.copilot.CommunityMonitorService;

public final class BubbleDragListener implements View.OnTouchListener {
    public final BubbleWindow host;

    public float downRawX;

    public float downRawY;

    public int startWinX;

    public int startWinY;

    public boolean dragging;

    /**
     * Reset on each down and checked on up to suppress the tap action; nothing in this listener
     * sets it to true.
     */
    public boolean longPressFired;

    public final LongPressTask longPressTask = new LongPressTask(4, this);

    public BubbleDragListener(BubbleWindow host) {
        this.host = host;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        if(e.getActionMasked()==MotionEvent.ACTION_DOWN){
            downRawX = e.getRawX();
            downRawY = e.getRawY();
            startWinX = host.layoutParams.x;
            startWinY = host.layoutParams.y;
            dragging = false;
            longPressFired = false;
            host.handler.postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
            return true;
        }
        if(e.getActionMasked()==MotionEvent.ACTION_MOVE){
            float dx = e.getRawX() - downRawX;
            float dy = e.getRawY() - downRawY;
            if(Math.hypot(dx, dy)>host.dp(7)){
                dragging = true;
                host.handler.removeCallbacks(longPressTask);
            }
            if(dragging){
                // Keep the bubble inside the screen, clear of the status bar and the bottom edge.
                host.layoutParams.x = Math.max(0, Math.min(
                        host.context.getResources().getDisplayMetrics().widthPixels - host.bubbleView.getWidth(), startWinX + (int) dx));
                // The y clamp keeps the bubble between 24 dp and the screen height minus its
                // height minus 48 dp. For x, a 1080 px screen and a 120 px bubble allow 0 to 960,
                // so start 900 with dx 100 gives 1000, clamped to 960.
                host.layoutParams.y = Math.max(host.dp(24), Math.min(
                        host.context.getResources().getDisplayMetrics().heightPixels - host.bubbleView.getHeight() - host.dp(48), startWinY + (int) dy));
                try {
                    host.windowManager.updateViewLayout(host.bubbleView, host.layoutParams);
                } catch (RuntimeException ignored) {
                }
            }
            return true;
        }
        if(e.getActionMasked()==MotionEvent.ACTION_CANCEL){
            host.handler.removeCallbacks(longPressTask);
            return true;
        }
        if(e.getActionMasked()==MotionEvent.ACTION_UP){
            host.handler.removeCallbacks(longPressTask);
            // A tap means no drag and no long press in this gesture.
            if(!dragging && !longPressFired){
                CommunityMonitorService.togglePause();
                v.performClick();
            }
            return true;
        }
        return true;
    }

}
