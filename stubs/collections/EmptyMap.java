// Stand-in for kotlin's EmptyMap under the name the code calls.
package collections;

public class EmptyMap {
    public static final java.util.Map<Object, Object> INSTANCE = java.util.Collections.emptyMap();

    private EmptyMap() {
    }
}
