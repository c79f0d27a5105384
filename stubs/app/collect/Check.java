// Stand-in for androidx.core's Preconditions under the name the code calls (message first):
// throws when an argument, a state or a value is not as required.
package app.collect;

public final class Check {
    private Check() {
    }

    public static void checkArgument(String message, boolean ok) {
        if (!ok) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkState(String message, boolean ok) {
        if (!ok) {
            throw new IllegalStateException(message);
        }
    }

    public static Object checkNotNull(String message, Object value) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
