// Stand-in for androidx.webkit's WebViewProviderFactoryAdapter (a merged class, kind 11) under
// the name the code calls: a WebViewProvider that hands on to the WebView glue's provider factory
// boundary interface.
package app.common;

import app.bridge.WebViewProvider;
import app.proxy.BoundaryProxies;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

public final class EnumSetCreator extends WebViewProvider {
    public final int kind;
    public final WebViewProviderFactoryBoundaryInterface factory;

    public EnumSetCreator(int kind, WebViewProviderFactoryBoundaryInterface factory) {
        this.kind = kind;
        this.factory = factory;
    }

    @Override
    public String[] getSupportedFeatures() {
        String[] features = factory.getSupportedFeatures();
        return features == null ? new String[0] : features;
    }

    @Override
    public Statics getStatics() {
        return BoundaryProxies.castToInterface(Statics.class, factory.getStatics());
    }
}
