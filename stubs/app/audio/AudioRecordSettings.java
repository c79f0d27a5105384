// Stand-in for CameraX's AudioSettings under the name the code calls: the audio source's sample
// rate, channel count and PCM encoding, as the encoder config resolver reads them.
package app.audio;

public final class AudioRecordSettings {
    public final int sampleRate;
    public final int channels;
    public final int encoding;

    public AudioRecordSettings(int sampleRate, int channels, int encoding) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.encoding = encoding;
    }

    @Override
    public String toString() {
        return "AudioRecordSettings{sampleRate=" + sampleRate + ", channels=" + channels + ", encoding=" + encoding + "}";
    }
}
