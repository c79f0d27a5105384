/*
 * Decides whether algorithmic darkening can be used by combining the base feature check with a
 * WebView version check on older platforms. isSupportedOnDevice requires API level 33. isEnabled
 * asks the superclass first, and reads the leading version number of the current WebView package
 * only when that succeeds below API 29.
 */
package app.bridge;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

import app.webview.WebViewCache;

import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AlgorithmicDarkeningFeature extends WebViewFeature {
    /**
     * Matches only the run of digits at the very start of a version name, because of the \A
     * anchor: "105.0.5195" yields "105", and a name starting with a letter yields no match.
     */
    public final Pattern VERSION_PATTERN = Pattern.compile("\\A\\d+");

    public AlgorithmicDarkeningFeature() {
        super("ALGORITHMIC_DARKENING", "ALGORITHMIC_DARKENING");
    }

    @Override
    public final boolean isSupportedOnDevice() {
        return Build.VERSION.SDK_INT >= 33;
    }

    @Override
    public final boolean isEnabled() {
        boolean supported = super.isEnabled();
        // A failed base check, or any API level from 29 up, returns the base result unchanged.
        if (!supported || Build.VERSION.SDK_INT >= 29) {
            return supported;
        }
        // Before Android 10 the loaded WebView must also be major version 105 or newer.
        WeakHashMap cache = WebViewCache.cache;
        PackageInfo webViewPackage = WebView.getCurrentWebViewPackage();
        if (webViewPackage == null) {
            // Without a current WebView package the version cannot be checked, so the feature is
            // reported as off.
            return false;
        }
        Matcher matcher = this.VERSION_PATTERN.matcher(webViewPackage.versionName);
        // find() fails when versionName has no leading digits, which gives false; otherwise
        // "104.0" parses to 104 and fails the test.
        return matcher.find() && Integer.parseInt(webViewPackage.versionName.substring(matcher.start(), matcher.end())) >= 105;
    }
}
