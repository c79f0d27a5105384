// Stand-in for CameraX's EncoderProfilesProvider under the name the code calls.
package base;

public interface ProfileProvider {
    boolean hasProfile(int quality);

    EncoderProfiles getAll(int quality);
}
