/*
 * Builds the default image-capture configuration once, when the class initializes. It starts from
 * a fresh builder's options, which already hold the use-case type, target class and generated
 * name. It adds the image count, capture mode, flash mode, resolution selector, buffer format and
 * dynamic range, then stores an immutable copy in defaultConfig.
 */
package app.camera3;

import app.tasks.CaptureMode;
import app.tasks.ConfigUtilities;
import app.tasks.ConfigProperties;
import app.tasks.ImmutableConfig;
import app.tasks.MutableOptions;
import app.tasks.OutputConfig;
import app.tasks.RangeConfig;

import app.resolution.AspectRatioStrategy;
import app.resolution.ResolutionSelector;

public final class ImageCaptureDefaults {
  public static final ImmutableConfig defaultConfig;

  static {
    CaptureMode defaultCaptureMode = CaptureMode.STILL_CAPTURE;
    ResolutionSelector defaultResolutionSelector = (new ResolutionSelector(AspectRatioStrategy.HIGHER, AspectRatioStrategy.LOWER, 0));
    DynamicRange defaultDynamicRange = DynamicRange.UNSPECIFIED;
    ImageCaptureBuilder builder = new ImageCaptureBuilder();
    // The no-argument constructor always stores MutableOptions in config, so this cast holds.
    MutableOptions options = (MutableOptions) builder.config;
    options.store(ConfigProperties.IMAGE_COUNT, 4);
    options.store(ConfigProperties.CAPTURE_MODE, defaultCaptureMode);
    options.store(OutputConfig.FLASH_MODE, 0);
    options.store(OutputConfig.RESOLUTION_SELECTOR, defaultResolutionSelector);
    options.store(ImmutableConfig.BUFFER_FORMAT, 0);
    options.store(RangeConfig.DYNAMIC_RANGE, defaultDynamicRange);
    // The target name was generated once above, so every use of defaultConfig shares that name.
    defaultConfig = new ImmutableConfig(ConfigUtilities.copyOf(options));
  }
}
