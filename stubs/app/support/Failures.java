// Stand-in for the Kotlin failure helper the shrinker outlined under this name (a when without a matching branch).
package app.support;

public final class Failures {
    private Failures() {
    }

    public static void raise(Object detail) {
        throw new IllegalStateException(detail == null ? "No branch matched." : String.valueOf(detail));
    }
}
