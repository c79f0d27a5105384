/*
 * Holds, from class initialisation on, a set of the features that the shared WebView provider
 * reports as supported, so membership tests need no further provider calls.
 */
package app.bridge;

import java.util.Arrays;
import java.util.HashSet;

public abstract class WebViewFeatureSet {
    public static final HashSet FEATURES;

    static {
        FEATURES = new HashSet(Arrays.asList(WebViewProviderHolder.PROVIDER.getSupportedFeatures()));
    }
}
