// Stand-in for a request to release registry entries under the name the code calls: `keys` null
// means every entry of `registry`.
package registry;

import java.util.HashSet;

public final class ReleaseRequest {
    public final EntryRegistry registry;
    public final HashSet<EntryKey> keys;
    public boolean prepared;

    public ReleaseRequest(EntryRegistry registry, HashSet<EntryKey> keys) {
        this.registry = registry;
        this.keys = keys;
    }

    public void prepare() {
        if (this.registry == null) {
            throw new NullPointerException("registry");
        }
        this.prepared = true;
    }
}
