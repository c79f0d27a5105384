// Stand-in for CameraX's DefaultSurfaceProcessor release bookkeeping under the name the code calls:
// pendingRelease asks for a release, which releaseIfReady() performs once no input or output is open.
package processing;

import java.util.LinkedHashSet;
import java.util.Set;

public final class SurfaceProcessor {
    public boolean pendingRelease;
    public boolean released;
    public int inputSurfaceCount;
    public final Set<Object> outputSurfaces = new LinkedHashSet<>();

    public void releaseIfReady() {
        if (this.pendingRelease && this.inputSurfaceCount == 0 && this.outputSurfaces.isEmpty() && !this.released) {
            this.released = true;
        }
    }
}
