// Stand-in for the Kotlin string helper the shrinker outlined under this name (two strings joined).
package A;

public final class f {
    private f() {
    }

    /** left + right */
    public static String i(String left, String right) {
        return left + right;
    }
}
