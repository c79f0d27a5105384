// Stand-in for CameraX's VideoEncoderInfoImpl finder under the name the code calls (a device
// stand-in: video/avc is the one encoder).
package encoder;

public class EncoderInfoFinder {
    private EncoderInfoFinder() {
    }

    public static VideoEncoderInfo find(String mimeType) {
        return "video/avc".equals(mimeType) ? new VideoEncoderInfo(mimeType) : null;
    }
}
