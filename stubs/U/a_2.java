// Stand-in for CameraX's AudioSpec settings (AudioEncoderConfig inputs) under the name the code calls.
package U;

import android.util.Range;

public final class a_2 {
    public final Range bitrate;
    public final int sourceFormat;
    public final int source;
    public final Range sampleRate;
    public final int channelCount;

    public a_2(Range bitrate, Integer sourceFormat, Integer source, Range sampleRate, Integer channelCount) {
        this.bitrate = bitrate;
        this.sourceFormat = sourceFormat;
        this.source = source;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }

    @Override
    public String toString() {
        return "AudioSpec{bitrate=" + bitrate + ", sourceFormat=" + sourceFormat + ", source=" + source
                + ", sampleRate=" + sampleRate + ", channelCount=" + channelCount + "}";
    }
}
