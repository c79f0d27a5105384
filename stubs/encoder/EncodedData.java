// Stand-in for CameraX's EncodedData under the name the code calls.
package encoder;

public interface EncodedData {
    java.nio.ByteBuffer getByteBuffer();

    android.media.MediaCodec.BufferInfo getBufferInfo();

    void close();
}
