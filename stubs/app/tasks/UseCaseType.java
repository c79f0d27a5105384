// Stand-in for CameraX's UseCaseConfigFactory.CaptureType under the name the code calls.
package app.tasks;

public enum UseCaseType {
    IMAGE_CAPTURE,
    PREVIEW,
    IMAGE_ANALYSIS,
    VIDEO_CAPTURE,
    STREAM_SHARING,
    METERING_REPEATING
}
