// Stand-in for androidx.webkit's WebViewProviderFactory under the name the code calls: the
// support-library features the loaded WebView lists, and its statics (multi-process query).
package app.bridge;

public abstract class WebViewProvider {
    /** The WebView's static calls (androidx.webkit's StaticsBoundaryInterface). */
    public interface Statics {
        boolean isMultiProcessEnabled();
    }

    public abstract String[] getSupportedFeatures();

    public abstract Statics getStatics();
}
