// Stand-in for androidx.webkit's BoundaryInterfaceReflectionUtil under the name the code calls: turns
// an InvocationHandler from the WebView glue into a proxy of the given boundary interface.
package app.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public final class BoundaryProxies {
    private BoundaryProxies() {
    }

    /** A proxy of the interface that hands each call to the handler; null for a null handler. */
    public static <T> T castToInterface(Class<T> type, InvocationHandler handler) {
        if (handler == null) {
            return null;
        }
        return type.cast(Proxy.newProxyInstance(BoundaryProxies.class.getClassLoader(), new Class<?>[]{type}, handler));
    }

    /** Whether a feature list holds the feature. */
    public static boolean containsFeature(String[] features, String feature) {
        if (features == null) {
            return false;
        }
        for (String f : features) {
            if (f.equals(feature)) {
                return true;
            }
        }
        return false;
    }
}
