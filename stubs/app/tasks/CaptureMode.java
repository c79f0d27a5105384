// Stand-in for CameraX's capture-template kind of an image capture under the name the code calls.
package app.tasks;

public enum CaptureMode {
    PREVIEW,
    STILL_CAPTURE,
    VIDEO_RECORD
}
