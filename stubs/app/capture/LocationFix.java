// Stand-in for CameraX's Camera2CameraInfo-like holder under the name the code calls: a camera's
// id with its characteristics.
package app.capture;

import app.camera2.CameraCharacteristicsHolder;

public final class LocationFix {
    public final String cameraId;
    public final CameraCharacteristicsHolder characteristics;

    public LocationFix(String cameraId, CameraCharacteristicsHolder characteristics) {
        this.cameraId = cameraId;
        this.characteristics = characteristics;
    }
}
