// Stand-in for androidx.webkit's IncompatibleApkWebViewProviderFactory under the name the code
// calls: the provider used when the WebView has no support-library glue; it lists no feature and
// has no statics.
package app.bridge;

public final class FallbackWebViewProvider extends WebViewProvider {
    @Override
    public String[] getSupportedFeatures() {
        return new String[0];
    }

    @Override
    public Statics getStatics() {
        throw new UnsupportedOperationException("This should never happen, if this method was called it means we're trying to reach into WebView APK code on an incompatible device. This most likely means the current method is being called too early, or is being called on start-up rather than lazily");
    }
}
