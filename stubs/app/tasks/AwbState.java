// Stand-in for CameraX's CameraCaptureMetaData.AwbState under the name the code calls.
package app.tasks;

public enum AwbState {
    UNKNOWN,
    INACTIVE,
    METERING,
    CONVERGED,
    LOCKED
}
