// Stand-in for androidx.webkit's ApiFeature subclasses picked by the framework level under the
// name the code calls: frameworkLevel is the Android API level from which the framework provides
// the feature, or 2 (no such level) for a feature only the WebView glue provides.
package app.bridge;

import android.os.Build;

public class WebViewFeatureBase extends WebViewFeature {
    public static final int WEBVIEW_ONLY = 2;

    public final int frameworkLevel;

    public WebViewFeatureBase(String publicName, String internalName, int frameworkLevel) {
        super(publicName, internalName);
        this.frameworkLevel = frameworkLevel;
    }

    @Override
    public boolean isSupportedOnDevice() {
        return frameworkLevel != WEBVIEW_ONLY && Build.VERSION.SDK_INT >= frameworkLevel;
    }
}
