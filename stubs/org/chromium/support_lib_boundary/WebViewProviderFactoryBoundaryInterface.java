// Stand-in for Chromium's support-library boundary interface of the WebView provider factory: the calls
// androidx.webkit makes on the WebView APK's glue.
package org.chromium.support_lib_boundary;

import java.lang.reflect.InvocationHandler;

public interface WebViewProviderFactoryBoundaryInterface {
    InvocationHandler getStatics();

    String[] getSupportedFeatures();
}
