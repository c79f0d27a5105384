// Stand-in for CameraX's DynamicRange under the name the code calls: an encoding and a bit depth.
package app.camera3;

public final class DynamicRange {
    public static final int ENCODING_UNSPECIFIED = 0;
    public static final int ENCODING_SDR = 1;
    public static final int ENCODING_HDR_UNSPECIFIED = 2;
    public static final int ENCODING_HLG = 3;
    public static final int ENCODING_HDR10 = 4;
    public static final int ENCODING_HDR10_PLUS = 5;
    public static final int ENCODING_DOLBY_VISION = 6;
    public static final int BIT_DEPTH_UNSPECIFIED = 0;

    public static final DynamicRange UNSPECIFIED = new DynamicRange(ENCODING_UNSPECIFIED, BIT_DEPTH_UNSPECIFIED);
    public static final DynamicRange SDR = new DynamicRange(ENCODING_SDR, 8);
    public static final DynamicRange HLG_10_BIT = new DynamicRange(ENCODING_HLG, 10);
    public static final DynamicRange HDR10_10_BIT = new DynamicRange(ENCODING_HDR10, 10);
    public static final DynamicRange HDR10_PLUS_10_BIT = new DynamicRange(ENCODING_HDR10_PLUS, 10);
    public static final DynamicRange DOLBY_VISION_10_BIT = new DynamicRange(ENCODING_DOLBY_VISION, 10);
    public static final DynamicRange DOLBY_VISION_8_BIT = new DynamicRange(ENCODING_DOLBY_VISION, 8);

    public final int encoding;
    public final int bitDepth;

    public DynamicRange(int encoding, int bitDepth) {
        this.encoding = encoding;
        this.bitDepth = bitDepth;
    }

    /**
     * Both the encoding and the bit depth are named: neither is left to be chosen later.
     */
    public boolean isFullySpecified() {
        return encoding != ENCODING_UNSPECIFIED && encoding != ENCODING_HDR_UNSPECIFIED && bitDepth != BIT_DEPTH_UNSPECIFIED;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DynamicRange)) {
            return false;
        }
        DynamicRange other = (DynamicRange) obj;
        return encoding == other.encoding && bitDepth == other.bitDepth;
    }

    @Override
    public int hashCode() {
        return encoding * 31 + bitDepth;
    }

    @Override
    public String toString() {
        String name;
        switch (encoding) {
            case ENCODING_UNSPECIFIED: name = "UNSPECIFIED"; break;
            case ENCODING_SDR: name = "SDR"; break;
            case ENCODING_HDR_UNSPECIFIED: name = "HDR_UNSPECIFIED"; break;
            case ENCODING_HLG: name = "HLG"; break;
            case ENCODING_HDR10: name = "HDR10"; break;
            case ENCODING_HDR10_PLUS: name = "HDR10_PLUS"; break;
            case ENCODING_DOLBY_VISION: name = "DOLBY_VISION"; break;
            default: name = "<unknown " + encoding + ">"; break;
        }
        return "DynamicRange@" + Integer.toHexString(System.identityHashCode(this)) + "{encoding=" + name + ", bitDepth=" + bitDepth + "}";
    }
}
