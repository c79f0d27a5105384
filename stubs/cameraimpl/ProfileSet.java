// Stand-in for CameraX's EncoderProfilesProxy under the name the camera-compat code calls: one
// quality's default duration, file format and audio and video profiles.
package cameraimpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProfileSet {
    public final int defaultDurationSeconds;
    public final int recommendedFileFormat;
    public final List audioProfiles;
    public final List videoProfiles;

    public ProfileSet(int defaultDurationSeconds, int recommendedFileFormat, List audioProfiles, List videoProfiles) {
        this.defaultDurationSeconds = defaultDurationSeconds;
        this.recommendedFileFormat = recommendedFileFormat;
        this.audioProfiles = Collections.unmodifiableList(new ArrayList(audioProfiles));
        this.videoProfiles = Collections.unmodifiableList(new ArrayList(videoProfiles));
    }
}
