// Stand-in for CameraX's EncoderProfilesProxy.AudioProfileProxy under the name the code calls.
package base;

public class AudioProfile {
    public final int codec;
    public final String mimeType;
    public final int bitrate;
    public final int sampleRate;
    public final int channels;
    public final int profile;

    public AudioProfile(int codec, String mimeType, int bitrate, int sampleRate, int channels, int profile) {
        this.codec = codec;
        this.mimeType = mimeType;
        this.bitrate = bitrate;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.profile = profile;
    }
}
