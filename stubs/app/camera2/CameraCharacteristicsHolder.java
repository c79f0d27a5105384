// Stand-in for CameraX's CameraCharacteristicsCompat under the name the code calls: reads a key
// from the camera's CameraCharacteristics (Android API), caching what it read.
package app.camera2;

import android.hardware.camera2.CameraCharacteristics;

import java.util.HashMap;
import java.util.Map;

public final class CameraCharacteristicsHolder {
    public final CameraCharacteristics characteristics;
    private final Map<CameraCharacteristics.Key, Object> cache = new HashMap<>();

    public CameraCharacteristicsHolder(CameraCharacteristics characteristics) {
        this.characteristics = characteristics;
    }

    public Object get(CameraCharacteristics.Key key) {
        synchronized (cache) {
            if (cache.containsKey(key)) {
                return cache.get(key);
            }
            Object value = characteristics.get(key);
            if (value != null) {
                cache.put(key, value);
            }
            return value;
        }
    }
}
