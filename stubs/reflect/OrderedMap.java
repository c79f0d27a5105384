// Stand-in for Gson's LinkedTreeMap under the name the code calls: a map that keeps insertion order
// and may refuse null values.
package reflect;

import java.util.LinkedHashMap;

public final class OrderedMap extends LinkedHashMap {
    public final boolean allowNullValues;

    public OrderedMap(boolean allowNullValues) {
        this.allowNullValues = allowNullValues;
    }

    public OrderedMap() {
        this(true);
    }

    @Override
    public Object put(Object key, Object value) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }
        if (value == null && !allowNullValues) {
            throw new NullPointerException("value == null");
        }
        return super.put(key, value);
    }
}
