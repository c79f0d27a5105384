// Stand-in for CameraX's EncoderProfilesProxy (its immutable form) under the name the code calls:
// the default duration, file format and the audio and video profiles of one quality.
package app.tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaProfiles {
    public final int defaultDurationSeconds;
    public final int recommendedFileFormat;
    public final List audioProfiles;
    public final List videoProfiles;

    private MediaProfiles(int defaultDurationSeconds, int recommendedFileFormat, List audioProfiles, List videoProfiles) {
        this.defaultDurationSeconds = defaultDurationSeconds;
        this.recommendedFileFormat = recommendedFileFormat;
        this.audioProfiles = Collections.unmodifiableList(new ArrayList(audioProfiles));
        this.videoProfiles = Collections.unmodifiableList(new ArrayList(videoProfiles));
    }

    public static MediaProfiles create(int defaultDurationSeconds, int recommendedFileFormat, List audioProfiles, List videoProfiles) {
        return new MediaProfiles(defaultDurationSeconds, recommendedFileFormat, audioProfiles, videoProfiles);
    }

    @Override
    public String toString() {
        return "EncoderProfiles{duration=" + defaultDurationSeconds + ", format=" + recommendedFileFormat + ", audio="
                + audioProfiles + ", video=" + videoProfiles + "}";
    }
}
