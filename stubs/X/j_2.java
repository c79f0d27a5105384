// Stand-in for CameraX's AudioSettings under the name the code calls.
package X;

public final class j_2 {
    public final int audioSource;
    public final int captureSampleRate;
    public final int encodeSampleRate;
    public final int channelCount;
    public final int audioFormat;

    public j_2(int audioSource, int captureSampleRate, int encodeSampleRate, int channelCount, int audioFormat) {
        this.audioSource = audioSource;
        this.captureSampleRate = captureSampleRate;
        this.encodeSampleRate = encodeSampleRate;
        this.channelCount = channelCount;
        this.audioFormat = audioFormat;
    }

    @Override
    public String toString() {
        return "AudioSettings{audioSource=" + audioSource + ", captureSampleRate=" + captureSampleRate
                + ", encodeSampleRate=" + encodeSampleRate + ", channelCount=" + channelCount
                + ", audioFormat=" + audioFormat + "}";
    }
}
