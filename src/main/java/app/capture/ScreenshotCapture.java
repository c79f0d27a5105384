package app.capture;

import android.accessibilityservice.AccessibilityService;
import android.view.Display;

import java.util.concurrent.Executor;

/** Takes a screenshot of the default display for an accessibility service. */
public final class ScreenshotCapture {
    private ScreenshotCapture() {
    }

    public static void takeScreenshot(AccessibilityService service, Executor executor, AccessibilityService.TakeScreenshotCallback callback) {
        service.takeScreenshot(Display.DEFAULT_DISPLAY, executor, callback);
    }
}
