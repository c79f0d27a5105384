// Stand-in for CameraX's EncoderProfilesProvider and CamcorderProfileHelper under the name the code
// calls: which recording profiles a camera has.
package profiles;

import android.media.CamcorderProfile;

import cameraimpl.ProfileSet;

public interface ProfileHelper {
    boolean hasProfiles(int quality);

    ProfileSet getProfiles(int quality);

    boolean hasCamcorderProfile(int cameraId, int quality);

    CamcorderProfile getCamcorderProfile(int cameraId, int quality);
}
