package app.overlay;

import android.graphics.Rect;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Last known screen bounds, globally and per package.
 */
public abstract class RectCache {

    public static volatile Rect lastBounds;
    public static final ConcurrentHashMap<String, Rect> boundsByPackage = new ConcurrentHashMap<>();

    public static void putBounds(String packageName, Rect rect) {
        // A null rect removes the package's entry; otherwise a copy is stored, so callers may
        // reuse their Rect.
        if (rect == null) boundsByPackage.remove(packageName);
        else boundsByPackage.put(packageName, new Rect(rect));
    }
}
