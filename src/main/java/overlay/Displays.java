package overlay;

import android.graphics.Rect;

import app.overlay.DriverWindows;
import app.overlay.TemplateRegion;

/**
 * The display an offer-card window goes on: the region of its ride app's window (on a tablet the
 * apps share the screen), with the bounds the card is kept in. A window with no app region has no
 * display.
 */
public final class Displays {
    public static final class DisplayInfo {
        public final int displayId;
        public final Rect bounds;
        public final TemplateRegion region;

        public DisplayInfo(TemplateRegion region) {
            this.displayId = region.index;
            this.bounds = region.rectCrop;
            this.region = region;
        }

        /** Same key, same app window in the same place and size. */
        public String displayKey() {
            return displayId + ":" + region.rectFull.toShortString() + ":" + bounds.toShortString();
        }
    }

    private Displays() {
    }

    public static DisplayInfo findDisplay(String key) {
        TemplateRegion region = DriverWindows.getWindowForPackage(key);
        return region == null ? null : new DisplayInfo(region);
    }

    public static boolean isUsable(DisplayInfo display) {
        return display != null && !display.bounds.isEmpty() && DriverWindows.isSameWindow(display.region);
    }
}
