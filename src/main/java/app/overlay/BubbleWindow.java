package app.overlay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

/**
 * A bubble view in its own overlay window, as BubbleDragListener moves it: the view, its window
 * parameters and the window manager that holds it.
 */
public final class BubbleWindow {
    public final Context context;
    public final WindowManager windowManager;
    public final View bubbleView;
    public final WindowManager.LayoutParams layoutParams;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public BubbleWindow(Context context, WindowManager windowManager, View bubbleView,
                        WindowManager.LayoutParams layoutParams) {
        this.context = context;
        this.windowManager = windowManager;
        this.bubbleView = bubbleView;
        this.layoutParams = layoutParams;
    }

    public final int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
