// Stand-in for CameraX's ImageOutputConfig option ids under the name the code calls.
package app.tasks;

import app.resolution.ResolutionSelector;

public interface OutputConfig extends ReadableConfig {
    OptionKey FLASH_MODE = new OptionKey("camerax.core.imageCapture.flashMode", Integer.class, null);
    OptionKey RESOLUTION_SELECTOR = new OptionKey("camerax.core.imageOutput.resolutionSelector", ResolutionSelector.class, null);
}
