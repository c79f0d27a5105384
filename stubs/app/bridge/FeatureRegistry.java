// Stand-in for androidx.webkit's WebViewFeatureInternal feature table under the name the code
// calls: the multi-process feature, which only the WebView glue provides.
package app.bridge;

public final class FeatureRegistry {
    public static final WebViewFeatureBase MULTI_PROCESS = new WebViewFeatureBase("MULTI_PROCESS", "MULTI_PROCESS", WebViewFeatureBase.WEBVIEW_ONLY);

    private FeatureRegistry() {
    }
}
