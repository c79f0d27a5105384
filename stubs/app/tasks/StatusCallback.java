// Stand-in for CameraX's ImageOutputConfig under the name the code calls: the target rotation and
// target resolution of a use case's options.
package app.tasks;

import android.util.Size;

public interface StatusCallback extends ReadableConfig {
    OptionKey OPTION_TARGET_ROTATION = new OptionKey("camerax.core.imageOutput.targetRotation", Integer.class, null);
    OptionKey OPTION_TARGET_RESOLUTION = new OptionKey("camerax.core.imageOutput.targetResolution", Size.class, null);

    /**
     * The stored target rotation (a Surface.ROTATION_* value); ROTATION_0 when none is set.
     */
    default int getTargetRotation() {
        return (Integer) retrieveOption(OPTION_TARGET_ROTATION, 0);
    }
}
