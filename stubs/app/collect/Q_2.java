// Stand-in for androidx's Preconditions under the name the code calls.
package app.collect;

public final class Q_2 {
    private Q_2() {
    }

    /** checkArgument */
    public static void b(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /** checkState with a message */
    public static void e(String message, boolean expression) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }
}
