// Stand-in for Kotlin's Intrinsics.checkNotNullParameter under the name the code calls: fails
// with the parameter's name when it is null.
package app.checks;

public final class Preconditions {
    private Preconditions() {
    }

    public static void checkNotNull(String name, Object value) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }
}
