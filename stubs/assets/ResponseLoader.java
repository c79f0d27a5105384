// Stand-in for androidx.webkit's WebViewAssetLoader.PathHandler under the name the code calls.
package assets;

import android.webkit.WebResourceResponse;

public interface ResponseLoader {
    // Answers a path relative to the matcher's prefix, or null when it has nothing for it.
    WebResourceResponse load(String path);
}
