// Stand-in for CameraX's CameraCharacteristicsCompat under the name the code calls: reads keys of the
// camera's CameraCharacteristics and keeps values already read.
package cameracompat;

import android.hardware.camera2.CameraCharacteristics;

import java.util.HashMap;
import java.util.Map;

public final class CameraCharacteristicsHolder {
    public final CameraCharacteristics characteristics;
    public final String cameraId;
    private final Map<CameraCharacteristics.Key<?>, Object> cache = new HashMap<>();

    public CameraCharacteristicsHolder(CameraCharacteristics characteristics, String cameraId) {
        this.characteristics = characteristics;
        this.cameraId = cameraId;
    }

    public synchronized Object get(CameraCharacteristics.Key<?> key) {
        if (this.cache.containsKey(key)) {
            return this.cache.get(key);
        }
        Object value = this.characteristics == null ? null : this.characteristics.get(key);
        if (value != null) {
            this.cache.put(key, value);
        }
        return value;
    }
}
