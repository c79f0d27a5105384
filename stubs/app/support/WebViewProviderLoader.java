// Stand-in for androidx.webkit's WebViewGlueCommunicator: asks the WebView APK's support-library glue for
// its provider factory; without that glue it throws ClassNotFoundException (caller falls back).
package app.support;

import android.os.Build;
import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class WebViewProviderLoader {
    private static final String GLUE_CLASS = "org.chromium.support_lib_glue.SupportLibReflectionUtil";

    private WebViewProviderLoader() {
    }

    public static InvocationHandler getFactoryHandler()
            throws IllegalAccessException, InvocationTargetException, NoSuchMethodException, ClassNotFoundException {
        ClassLoader loader = webViewClassLoader();
        Class<?> glue = Class.forName(GLUE_CLASS, false, loader);
        Method create = glue.getDeclaredMethod("createWebViewProviderFactory");
        return (InvocationHandler) create.invoke(null);
    }

    private static ClassLoader webViewClassLoader() throws ClassNotFoundException {
        if (Build.VERSION.SDK_INT < 28) {
            throw new ClassNotFoundException("WebView class loader is not available before API 28");
        }
        ClassLoader loader;
        try {
            loader = WebView.getWebViewClassLoader();
        } catch (RuntimeException | LinkageError e) {
            throw new ClassNotFoundException("No WebView provider", e);
        }
        if (loader == null) {
            throw new ClassNotFoundException("No WebView provider");
        }
        return loader;
    }
}
