// Stand-in for CameraX's AudioConfigUtil.scaleAndClampBitrate under the name the code calls: scales a
// base bitrate by the channel and sample-rate ratios and clamps it to the allowed range.
package app.util;

import android.util.Log;
import android.util.Range;

public final class BitrateCalc {
    private BitrateCalc() {
    }

    public static int compute(int baseBitrate, int channelCount, int baseChannelCount, int sampleRate,
            int baseSampleRate, Range<Integer> allowed) {
        double channelRatio = (double) channelCount / baseChannelCount;
        double rateRatio = (double) sampleRate / baseSampleRate;
        int scaled = (int) (baseBitrate * channelRatio * rateRatio);
        int bitrate = allowed == null ? scaled : allowed.clamp(scaled);
        Log.d("AudioConfigUtil", "Base Bitrate(" + baseBitrate + "bps) * Channel Count Ratio(" + channelCount + " / "
                + baseChannelCount + ") * Sample Rate Ratio(" + sampleRate + " / " + baseSampleRate + ") = " + bitrate);
        return bitrate;
    }
}
