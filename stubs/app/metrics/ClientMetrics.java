// Stand-in for datatransport's ClientMetrics under the name the code calls: dropped-event counts per
// log source, their time window and the app namespace.
package app.metrics;

import java.util.List;

public final class ClientMetrics {
    /** Read by the code before it builds metrics (its class-initialisation trigger). */
    public static final int INITIAL = 0;

    public final Object window;
    public final List<Object> logSourceMetrics;
    public final Object globalMetrics;
    public final String appNamespace;

    public ClientMetrics(Object window, List<Object> logSourceMetrics, Object globalMetrics, String appNamespace) {
        this.window = window;
        this.logSourceMetrics = logSourceMetrics;
        this.globalMetrics = globalMetrics;
        this.appNamespace = appNamespace;
    }
}
