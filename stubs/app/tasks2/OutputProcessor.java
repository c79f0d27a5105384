// Stand-in for a CameraX surface processor's release bookkeeping under the name the code calls:
// pendingRelease asks for a release, which releaseIfReady() performs once no output is open.
package app.tasks2;

import java.util.LinkedHashSet;
import java.util.Set;

public final class OutputProcessor {
    public boolean pendingRelease;
    public boolean released;
    public final Set<Object> openOutputs = new LinkedHashSet<>();

    public void releaseIfReady() {
        if (this.pendingRelease && this.openOutputs.isEmpty() && !this.released) {
            this.released = true;
        }
    }
}
