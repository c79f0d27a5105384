// Stand-in for CameraX's ImageInputConfig dynamic-range option under the name the code calls.
package app.tasks;

import app.camera3.DynamicRange;

public interface RangeConfig extends ReadableConfig {
    OptionKey DYNAMIC_RANGE = new OptionKey("camerax.core.imageInput.inputDynamicRange", DynamicRange.class, null);
}
