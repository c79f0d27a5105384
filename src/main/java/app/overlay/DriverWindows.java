package app.overlay;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * The ride apps' windows on a tablet, where several driver apps share the screen: each app's
 * region by package. On a phone (smallest width under 600 dp) there is no multi-window mode and
 * the registry stays empty.
 */
public final class DriverWindows {
    public static final LinkedHashMap<String, TemplateRegion> windows = new LinkedHashMap<>();

    private DriverWindows() {
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static synchronized TemplateRegion getWindowForPackage(String packageName) {
        if (packageName == null) return null;
        return windows.get(packageName.trim().toLowerCase(Locale.ROOT));
    }

    public static TemplateRegion findRegion(String packageName) {
        return getWindowForPackage(packageName);
    }

    public static synchronized List getWindows() {
        return new ArrayList<>(windows.values());
    }

    /** Whether the region is still the one registered for its app's window. */
    public static synchronized boolean isSameWindow(TemplateRegion region) {
        if (region == null) return false;
        TemplateRegion current = windows.get(region.key);
        return current != null && current.index == region.index && current.rectFull.equals(region.rectFull);
    }
}
