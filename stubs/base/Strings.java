// Stand-in for Guava's Strings (as ML Kit bundles it) under the name the code calls.
package base;

public final class Strings {
    private Strings() {
    }

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }
}
