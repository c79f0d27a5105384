/*
 * Decides enablement for three related WebView features, chosen by kind. Kinds 0 and 1 start with
 * the base check from WebViewFeatureBase, and any other kind checks the MULTI_PROFILE flag before
 * it. Kind 0 also requires a minimum WebView package version code. Kind 1 also needs the
 * MULTI_PROCESS flag and FeatureRegistry.MULTI_PROCESS, then asks the shared provider's statics
 * whether multi-process mode is on.
 */
package app.bridge;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

import app.compat.WebViewVersionReader;

import app.support.FeatureFlags;

import app.webview.WebViewCache;

import java.util.WeakHashMap;

public final class MultiProcessFeature extends WebViewFeatureBase {
    /**
     * Selects the branch in isEnabled: 0, 1, or anything else for the default.
     */
    public final int kind;

    public MultiProcessFeature(String publicName, String internalName, int kind) {
        super(publicName, internalName, 2);
        this.kind = kind;
    }

    @Override
    public final boolean isEnabled() {
        switch (this.kind) {
            case 0:
                if (super.isEnabled()) {
                    WeakHashMap cache = WebViewCache.cache;
                    PackageInfo webViewPackage = WebView.getCurrentWebViewPackage();
                    if (webViewPackage == null) {
                        return false;
                    }
                    // From API 28 the long version code is read through WebViewVersionReader,
                    // while older platforms use the int versionCode field. A code of 636700000 or
                    // higher passes.
                    if ((Build.VERSION.SDK_INT >= 28 ? WebViewVersionReader.getLongVersionCode(webViewPackage) : webViewPackage.versionCode) >= 636700000L) {
                        return true;
                    }
                    return false;
                }
                return false;
            case 1:
                if (super.isEnabled()) {
                    // If the MULTI_PROCESS flag is not supported the answer is false, before the
                    // registry is consulted.
                    if (FeatureFlags.isFeatureSupported("MULTI_PROCESS")) {
                        WeakHashMap cache = WebViewCache.cache;
                        // If the registered MULTI_PROCESS feature is not enabled, this throws
                        // instead of returning false, so callers of kind 1 must expect
                        // UnsupportedOperationException.
                        if (FeatureRegistry.MULTI_PROCESS.isEnabled()) {
                            return WebViewProviderHolder.PROVIDER.getStatics().isMultiProcessEnabled();
                        }
                        throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
                    }
                    return false;
                }
                return false;
            default:
                // The MULTI_PROFILE flag is checked first, so the base check runs only when that
                // flag is supported.
                return FeatureFlags.isFeatureSupported("MULTI_PROFILE") ? super.isEnabled() : false;
        }
    }
}
