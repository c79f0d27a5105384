// Stand-in for CameraX's EncoderProfilesProxy under the name the code calls.
package base;

public class EncoderProfiles {
    public final int defaultDurationSeconds;
    public final int recommendedFileFormat;
    public final java.util.List<AudioProfile> audioProfiles;
    public final java.util.List<VideoProfile> videoProfiles;

    public EncoderProfiles(int defaultDurationSeconds, int recommendedFileFormat, java.util.List<AudioProfile> audioProfiles,
            java.util.List<VideoProfile> videoProfiles) {
        this.defaultDurationSeconds = defaultDurationSeconds;
        this.recommendedFileFormat = recommendedFileFormat;
        this.audioProfiles = audioProfiles;
        this.videoProfiles = videoProfiles;
    }
}
