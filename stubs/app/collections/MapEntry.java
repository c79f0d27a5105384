// Stand-in for androidx.arch.core's SafeIterableMap.Entry under the name the code calls: a key, its
// value and the links to the entries beside it.
package app.collections;

public final class MapEntry {
    public final Object key;
    public final Object value;
    public MapEntry next;
    public MapEntry previous;

    public MapEntry(Object key, Object value) {
        this.key = key;
        this.value = value;
    }
}
