// Stand-in for CameraX's CamcorderProfileHelper under the name the code calls: which camcorder
// profiles a camera has.
package app.capture;

import android.media.CamcorderProfile;

public interface CamcorderProfileSource {
    boolean hasProfile(int cameraId, int quality);

    CamcorderProfile getProfile(int cameraId, int quality);
}
