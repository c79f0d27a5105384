// Stand-in for a registered lifecycle camera under the name the code calls: holds bound use cases
// until it is released.
package registry;

import java.util.ArrayList;
import java.util.List;

public final class Entry {
    public final EntryKey key;
    public final List<Object> useCases = new ArrayList<>();
    public boolean released;

    public Entry(EntryKey key) {
        this.key = key;
    }

    public synchronized void bind(Object useCase) {
        if (this.released) {
            throw new IllegalStateException("Entry is released");
        }
        this.useCases.add(useCase);
    }

    /** Drops every bound use case; the entry stays registered. */
    public synchronized void release() {
        this.useCases.clear();
        this.released = true;
    }
}
