// Stand-in for Guava's/kotlin's single-element list helper under the name the code calls.
package collections;

public class Lists {
    private Lists() {
    }

    public static <T> java.util.List<T> single(T item) {
        return java.util.Collections.singletonList(item);
    }
}
