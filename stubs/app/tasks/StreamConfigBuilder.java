// Stand-in for CameraX's StreamSpec.Builder under the name the code calls.
package app.tasks;

import android.util.Range;
import android.util.Size;

public final class StreamConfigBuilder {
    public Size resolution;
    public Range expectedFrameRateRange;
    public boolean zslDisabled;

    public StreamConfig build() {
        if (resolution == null) {
            throw new IllegalStateException("Missing required properties: resolution");
        }
        return new StreamConfig(resolution, expectedFrameRateRange, zslDisabled);
    }
}
