// Stand-in for CameraX's EncoderProfilesProxy.AudioProfileProxy under the name the code calls: one
// audio encoder profile's values.
package app.tasks;

public final class AudioProfileInfo {
    public final int codec;
    public final String mediaType;
    public final int bitrate;
    public final int sampleRate;
    public final int channels;
    public final int profile;

    public AudioProfileInfo(int codec, String mediaType, int bitrate, int sampleRate, int channels, int profile) {
        this.codec = codec;
        this.mediaType = mediaType;
        this.bitrate = bitrate;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.profile = profile;
    }

    @Override
    public String toString() {
        return "AudioProfile{codec=" + codec + ", mediaType=" + mediaType + ", bitrate=" + bitrate + ", sampleRate="
                + sampleRate + ", channels=" + channels + ", profile=" + profile + "}";
    }
}
