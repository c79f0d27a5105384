// Stand-in for the Kotlin runtime's cast check under the name the code calls (a listener that is
// not of the expected type is an error).
package app.camera;

public final class ItemChecks {
    public static void check(Object item) {
        if (item == null) {
            throw new NullPointerException("null cannot be cast to a non-null type");
        }
    }
}
