// Stand-in for CameraX's DynamicRange (an encoding and a bit depth) under the shortened name the code calls.
package v;

public final class x_2 {
    public static final int ENCODING_UNSPECIFIED = 0;
    public static final int ENCODING_SDR = 2;
    public static final int BIT_DEPTH_UNSPECIFIED = 0;
    public static final int BIT_DEPTH_8_BIT = 8;

    public static final x_2 UNSPECIFIED = new x_2(ENCODING_UNSPECIFIED, BIT_DEPTH_UNSPECIFIED);
    public static final x_2 SDR = new x_2(ENCODING_SDR, BIT_DEPTH_8_BIT);

    public final int encoding;
    public final int bitDepth;

    public x_2(int encoding, int bitDepth) {
        this.encoding = encoding;
        this.bitDepth = bitDepth;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof x_2)) {
            return false;
        }
        x_2 range = (x_2) other;
        return encoding == range.encoding && bitDepth == range.bitDepth;
    }

    @Override
    public int hashCode() {
        return encoding * 31 + bitDepth;
    }

    @Override
    public String toString() {
        return "DynamicRange@" + Integer.toHexString(System.identityHashCode(this)) + "{encoding=" + encoding + ", bitDepth=" + bitDepth + "}";
    }
}
