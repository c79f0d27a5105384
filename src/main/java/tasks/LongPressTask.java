package tasks;

import app.overlay.AlertThrottle;
import app.overlay.BubbleDragListener;

import br.com.obrevex.copilot.CameraPermissionActivity;
import br.com.obrevex.copilot.CommunityShortcutActivity;

/**
 * A posted step chosen by kind. 1: the camera permission screen tries the recording start again
 * after a grant. 2: the siren's stop callback forgets which alerts were shown, so they can sound
 * again. 4: a bubble held past the long-press timeout marks the gesture as a long press (no click
 * follows) and performs the view's long click. 5: the community shortcut polls the monitor again.
 */
public final class LongPressTask implements Runnable {
    public final int kind;
    public final Object target;

    public LongPressTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                ((CameraPermissionActivity) target).tryStartRecording();
                return;
            case 2:
                ((AlertThrottle) target).reset();
                return;
            case 4: {
                BubbleDragListener listener = (BubbleDragListener) target;
                if (listener.dragging) return;
                listener.longPressFired = true;
                listener.host.bubbleView.performLongClick();
                return;
            }
            default:
                CommunityShortcutActivity.pollService((CommunityShortcutActivity) target);
        }
    }
}
