// Stand-in for CameraX's EncodedDataImpl copy (BufferCopier) under the name the code calls: a copy
// of encoded data that outlives the codec buffer.
package encoder;

public class BufferCopy implements EncodedData {
    private final java.nio.ByteBuffer data;
    private final android.media.MediaCodec.BufferInfo info = new android.media.MediaCodec.BufferInfo();

    public BufferCopy(EncodedData source) {
        java.nio.ByteBuffer src = source.getByteBuffer();
        data = java.nio.ByteBuffer.allocate(src == null ? 0 : src.remaining());
        if (src != null) {
            data.put(src.duplicate());
            data.flip();
        }
        android.media.MediaCodec.BufferInfo from = source.getBufferInfo();
        if (from != null) {
            info.set(0, data.remaining(), from.presentationTimeUs, from.flags);
        }
    }

    @Override
    public java.nio.ByteBuffer getByteBuffer() {
        return data;
    }

    @Override
    public android.media.MediaCodec.BufferInfo getBufferInfo() {
        return info;
    }

    @Override
    public void close() {
    }
}
