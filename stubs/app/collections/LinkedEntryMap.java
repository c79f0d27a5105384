// Stand-in for androidx.arch.core's SafeIterableMap under the name the code calls: entries linked in
// insertion order, looked up by key.
package app.collections;

public class LinkedEntryMap {
    public MapEntry start;
    public MapEntry end;
    public int size;

    /** The entry whose key equals the given one, or null. */
    public MapEntry getEntry(Object key) {
        for (MapEntry entry = start; entry != null; entry = entry.next) {
            if (entry.key.equals(key)) {
                return entry;
            }
        }
        return null;
    }
}
