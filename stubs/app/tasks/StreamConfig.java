// Stand-in for CameraX's StreamSpec under the name the code calls: the resolution and frame rate of a stream.
package app.tasks;

import android.util.Range;
import android.util.Size;

public final class StreamConfig {
    public final Size resolution;
    public final Range expectedFrameRateRange;
    public final boolean zslDisabled;

    public StreamConfig(Size resolution, Range expectedFrameRateRange, boolean zslDisabled) {
        this.resolution = resolution;
        this.expectedFrameRateRange = expectedFrameRateRange;
        this.zslDisabled = zslDisabled;
    }

    public StreamConfigBuilder toBuilder() {
        StreamConfigBuilder builder = new StreamConfigBuilder();
        builder.resolution = resolution;
        builder.expectedFrameRateRange = expectedFrameRateRange;
        builder.zslDisabled = zslDisabled;
        return builder;
    }

    @Override
    public String toString() {
        return "StreamSpec{resolution=" + resolution + ", expectedFrameRateRange=" + expectedFrameRateRange
                + ", zslDisabled=" + zslDisabled + "}";
    }
}
