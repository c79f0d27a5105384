// Stand-in for CameraX's UseCaseConfig under the name the code calls: a config that holds the
// options of one use case.
package app.tasks;

public interface ConfigProperties extends ReadableConfig {
    OptionKey USE_CASE_TYPE = new OptionKey("camerax.core.useCase.captureType", UseCaseType.class, null);
    /** The same option as USE_CASE_TYPE, under the name the video builder uses. */
    OptionKey CAPTURE_TYPE = USE_CASE_TYPE;
    OptionKey IMAGE_COUNT = new OptionKey("camerax.core.imageCapture.maxCaptureStages", Integer.class, null);
    OptionKey CAPTURE_MODE = new OptionKey("camerax.core.imageCapture.captureMode", CaptureMode.class, null);
}
