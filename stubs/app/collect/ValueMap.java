// Stand-in for Guava's ImmutableMap (as ML Kit bundles it) under the name the code calls: a map
// that cannot change, in insertion order.
package app.collect;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class ValueMap extends AbstractMap {
    public static final ValueMap EMPTY_MAP = new ValueMap(new LinkedHashMap());

    private final Map entries;

    private ValueMap(Map entries) {
        this.entries = Collections.unmodifiableMap(entries);
    }

    public static ValueMap copyOf(Map map) {
        if (map.isEmpty()) {
            return EMPTY_MAP;
        }
        for (Object e : map.entrySet()) {
            Map.Entry entry = (Map.Entry) e;
            if (entry.getKey() == null || entry.getValue() == null) {
                throw new NullPointerException("null key or value");
            }
        }
        return new ValueMap(new LinkedHashMap(map));
    }

    @Override
    public Set entrySet() {
        return entries.entrySet();
    }

    @Override
    public Object get(Object key) {
        return entries.get(key);
    }
}
