// Stand-in for CameraX's VideoEncoderInfo under the name the code calls (a device stand-in: an AVC
// encoder up to 3840x2160 and 40 Mbps).
package encoder;

public class VideoEncoderInfo {
    public final String mimeType;

    public VideoEncoderInfo(String mimeType) {
        this.mimeType = mimeType;
    }

    public boolean isSizeSupported(int width, int height) {
        return width > 0 && height > 0 && width <= 3840 && height <= 2160 && width % 2 == 0 && height % 2 == 0;
    }

    public android.util.Range<Integer> bitrateRange() {
        return new android.util.Range<>(1, 40000000);
    }
}
