// Stand-in for CameraX's StreamSharing use case (one camera stream shared by several use cases)
// under the name the code calls.
package sharing;

import java.util.LinkedHashSet;
import java.util.Set;

import usecases.PresenceHolder;

public class StreamSharing extends PresenceHolder {
    private final LinkedHashSet children = new LinkedHashSet();

    public StreamSharing() {
    }

    public StreamSharing(Set children) {
        this.children.addAll(children);
    }
}
