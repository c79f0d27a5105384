// Stand-in for CameraX's ImmutableEncoderProfilesProxy under the name the code calls.
package base;

public class ImmutableProfiles extends EncoderProfiles {
    private ImmutableProfiles(int duration, int format, java.util.List audio, java.util.List video) {
        super(duration, format, java.util.Collections.unmodifiableList(new java.util.ArrayList<AudioProfile>(audio)),
                java.util.Collections.unmodifiableList(new java.util.ArrayList<VideoProfile>(video)));
    }

    public static ImmutableProfiles create(int duration, int format, java.util.List audio, java.util.List video) {
        return new ImmutableProfiles(duration, format, audio, video);
    }
}
