// Stand-in for a library int constant the shrinker left as a field read (LocationForwarder reads it into a
// local it never uses).
package constants;

public final class Limits {
    public static int value;

    private Limits() {
    }
}
