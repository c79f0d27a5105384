// Stand-in for androidx core's Preconditions under the name the code calls (message first).
package support;

public class Preconditions {
    private Preconditions() {
    }

    public static void checkArgument(String message, boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }
}
