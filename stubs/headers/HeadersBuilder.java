// Stand-in for OkHttp's Headers.Builder under the name the code calls.
package headers;

public class HeadersBuilder {
    public final java.util.ArrayList<String> namesAndValues = new java.util.ArrayList<>();

    public HeadersBuilder add(String name, String value) {
        util.HeaderChecks.checkName(name);
        util.HeaderChecks.checkValue(value, name);
        return addUnchecked(name, value);
    }

    public HeadersBuilder addUnchecked(String name, String value) {
        namesAndValues.add(name);
        namesAndValues.add(value.trim());
        return this;
    }

    public HeadersBuilder removeAll(String name) {
        for (int i = 0; i < namesAndValues.size(); i += 2) {
            if (name.equalsIgnoreCase(namesAndValues.get(i))) {
                namesAndValues.remove(i);
                namesAndValues.remove(i);
                i -= 2;
            }
        }
        return this;
    }

    public Headers build() {
        return new Headers(namesAndValues);
    }
}
