package overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.camera.ComponentHolder;
import content.OverlayRequest;

/**
 * One offer-card window: its key, the display it is on, its panel inside a root view, its window
 * layout, where it sits within the free range (fractions 0 to 1), and whether it is attached.
 */
public class OverlayEntry {
    public final String key;
    public Displays.DisplayInfo display;
    public OverlayRequest request;
    public final OverlayPanel panel;
    public final FrameLayout root;
    public final OverlayContent content = new OverlayContent();
    public final WindowManager.LayoutParams params;
    public boolean dockedSide = true;
    public float horizontalFraction = 1.0f;
    public float verticalFraction = 0.0f;
    public boolean attached;

    public OverlayEntry(ComponentHolder holder, String key) {
        this(holder, key, new OverlayPanel((Context) holder.primary, false));
    }

    public OverlayEntry(ComponentHolder holder, String key, OverlayPanel panel) {
        this.key = key;
        Context context = (Context) holder.primary;
        this.panel = panel;
        root = new FrameLayout(context);
        root.addView(panel);
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
    }
}
