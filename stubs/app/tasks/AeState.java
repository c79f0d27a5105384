// Stand-in for CameraX's CameraCaptureMetaData.AeState under the name the code calls.
package app.tasks;

public enum AeState {
    UNKNOWN,
    INACTIVE,
    SEARCHING,
    FLASH_REQUIRED,
    CONVERGED,
    LOCKED
}
