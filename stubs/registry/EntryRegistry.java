// Stand-in for CameraX's LifecycleCameraRepository under the name the code calls: keeps entries by key
// under `lock`; release() empties an entry without removing it, so callers may release while
// iterating the keys.
package registry;

import java.util.LinkedHashMap;
import java.util.Map;

public final class EntryRegistry {
    public final Object lock = new Object();
    public final Map<EntryKey, Entry> entries = new LinkedHashMap<>();

    public Entry register(EntryKey key) {
        synchronized (this.lock) {
            Entry entry = this.entries.get(key);
            if (entry == null) {
                entry = new Entry(key);
                this.entries.put(key, entry);
            }
            return entry;
        }
    }

    public void release(Entry entry) {
        synchronized (this.lock) {
            if (entry != null) {
                entry.release();
            }
        }
    }

    public Entry remove(EntryKey key) {
        synchronized (this.lock) {
            return this.entries.remove(key);
        }
    }
}
