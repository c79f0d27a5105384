/*
 * Creates the process-wide WebView provider once, during class initialisation. It gets a factory
 * invocation handler from WebViewProviderLoader, wraps it as a
 * WebViewProviderFactoryBoundaryInterface proxy and passes that to an EnumSetCreator. If the
 * factory class cannot be found, it uses FallbackWebViewProvider instead.
 */
package app.bridge;

import app.common.EnumSetCreator;

import app.proxy.BoundaryProxies;

import app.support.WebViewProviderLoader;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

public abstract class WebViewProviderHolder {
    public static final WebViewProvider PROVIDER;

    static {
        WebViewProvider webViewProvider;
        try {
            InvocationHandler handler = WebViewProviderLoader.getFactoryHandler();
            webViewProvider = new EnumSetCreator(11, (WebViewProviderFactoryBoundaryInterface) BoundaryProxies.castToInterface(WebViewProviderFactoryBoundaryInterface.class, handler));
        } catch (IllegalAccessException e) {
            // Reflection failures other than a missing class are rethrown unchecked. That fails
            // class initialisation, so any later use of PROVIDER raises an error as well.
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            // No WebView provider factory available: fall back to the built-in provider.
            webViewProvider = new FallbackWebViewProvider();
        }
        // Assigned in one place, so the final field is set exactly once on each path that does not
        // throw.
        PROVIDER = webViewProvider;
    }
}
