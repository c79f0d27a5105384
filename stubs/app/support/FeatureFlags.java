// Stand-in for androidx.webkit's check of the WebView APK's feature list under the name the code calls:
// supported when the WebView's support-library glue lists it (read once; no glue lists nothing).
package app.support;

import app.proxy.BoundaryProxies;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

public final class FeatureFlags {
    private static volatile String[] supported;

    private FeatureFlags() {
    }

    public static boolean isFeatureSupported(String feature) {
        return BoundaryProxies.containsFeature(supportedFeatures(), feature);
    }

    private static String[] supportedFeatures() {
        String[] features = supported;
        if (features == null) {
            features = new String[0];
            try {
                InvocationHandler handler = WebViewProviderLoader.getFactoryHandler();
                WebViewProviderFactoryBoundaryInterface factory =
                        BoundaryProxies.castToInterface(WebViewProviderFactoryBoundaryInterface.class, handler);
                if (factory != null && factory.getSupportedFeatures() != null) {
                    features = factory.getSupportedFeatures();
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                // No glue: no features.
            }
            supported = features;
        }
        return features;
    }
}
