// Stand-in for OkHttp's Headers under the shortened name the code calls: name/value pairs, iterated as pairs
// (P2.b), and e() for a builder (a mutable copy of the alternating names and values).
package k3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class q_2 implements Iterable<P2.b> {
    private final String[] namesAndValues;

    public q_2(String[] namesAndValues) {
        if (namesAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Expected alternating header names and values");
        }
        this.namesAndValues = namesAndValues.clone();
    }

    public int size() {
        return namesAndValues.length / 2;
    }

    @Override
    public Iterator<P2.b> iterator() {
        List<P2.b> pairs = new ArrayList<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            pairs.add(new P2.b(namesAndValues[i], namesAndValues[i + 1]));
        }
        return pairs.iterator();
    }

    // The headers as a builder would hold them: the alternating names and values, free to change.
    public List<String> e() {
        return new ArrayList<>(Arrays.asList(namesAndValues));
    }
}
