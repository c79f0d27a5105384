// Stand-in for CameraX's wrapper of an opened camera device under the name the code calls: release()
// closes the device once.
package app.tasks;

import android.hardware.camera2.CameraDevice;

public class CameraDevice2 {
    private CameraDevice device;

    public CameraDevice2(CameraDevice device) {
        this.device = device;
    }

    public synchronized void release() {
        if (device != null) {
            device.close();
            device = null;
        }
    }
}
