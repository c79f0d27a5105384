// Stand-in for Kotlin's Intrinsics.checkNotNullParameter under the name the code calls (name first).
package app.common;

public final class Preconditions {
    private Preconditions() {
    }

    public static void checkNotNull(String name, Object value) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }
}
