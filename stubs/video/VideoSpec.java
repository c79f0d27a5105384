// Stand-in for CameraX's VideoSpec under the name the code calls.
package video;

public class VideoSpec {
    public final base.StreamSpecsCalculator qualitySelector;
    public final int encodeFrameRate;
    public final android.util.Range<?> bitrate;
    public final int aspectRatio;

    public VideoSpec(base.StreamSpecsCalculator qualitySelector, int encodeFrameRate, android.util.Range<?> bitrate, int aspectRatio) {
        this.qualitySelector = qualitySelector;
        this.encodeFrameRate = encodeFrameRate;
        this.bitrate = bitrate;
        this.aspectRatio = aspectRatio;
    }
}
