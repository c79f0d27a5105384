// Stand-in for androidx's trace level switch under the name the code calls.
package tracing;

public final class Tracing {
    public static int level;

    private Tracing() {
    }
}
