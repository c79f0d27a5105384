// Stand-in for androidx.webkit's ApiFeature under the name the code calls: a WebView feature is on
// when the framework provides it on this device or the loaded WebView's glue lists its internal
// name (app.support.FeatureFlags).
package app.bridge;

import app.support.FeatureFlags;

public abstract class WebViewFeature {
    public final String publicName;
    public final String internalName;

    public WebViewFeature(String publicName, String internalName) {
        this.publicName = publicName;
        this.internalName = internalName;
    }

    /** Whether the Android framework itself provides the feature here. */
    public abstract boolean isSupportedOnDevice();

    public boolean isEnabled() {
        return isSupportedOnDevice() || FeatureFlags.isFeatureSupported(internalName);
    }
}
