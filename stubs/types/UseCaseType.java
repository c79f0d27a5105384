// Stand-in for CameraX's UseCaseConfigFactory.CaptureType as the camera-info code names it.
package types;

public enum UseCaseType {
    IMAGE_CAPTURE,
    PREVIEW,
    IMAGE_ANALYSIS,
    VIDEO_CAPTURE,
    STREAM_SHARING,
    METERING_REPEATING,
    UNDEFINED
}
