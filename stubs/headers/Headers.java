// Stand-in for OkHttp's Headers under the name the code calls: name/value pairs in order.
package headers;

public class Headers {
    public final java.util.List<String> namesAndValues;

    public Headers(java.util.List<String> namesAndValues) {
        this.namesAndValues = java.util.Collections.unmodifiableList(new java.util.ArrayList<>(namesAndValues));
    }

    public String get(String name) {
        for (int i = namesAndValues.size() - 2; i >= 0; i -= 2) {
            if (name.equalsIgnoreCase(namesAndValues.get(i))) {
                return namesAndValues.get(i + 1);
            }
        }
        return null;
    }

    public int size() {
        return namesAndValues.size() / 2;
    }
}
