// Stand-in for a camera registry key (a lifecycle owner paired with a camera id) under the name the
// code calls; equal when both parts are equal.
package registry;

import java.util.Objects;

public final class EntryKey {
    public final Object owner;
    public final String cameraId;

    public EntryKey(Object owner, String cameraId) {
        this.owner = owner;
        this.cameraId = cameraId;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof EntryKey)) {
            return false;
        }
        EntryKey key = (EntryKey) other;
        return this.owner == key.owner && Objects.equals(this.cameraId, key.cameraId);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this.owner) * 31 + Objects.hashCode(this.cameraId);
    }
}
