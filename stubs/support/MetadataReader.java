// Stand-in for emoji2's MetadataListReader under the name the code calls: finds the emoji metadata
// ("Emji" entry of the OpenType 'meta' table) in a font file and returns it as a buffer.
package support;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class MetadataReader {
    private static final int META_TAG = tag("meta");
    private static final int EMOJI_TAG = tag("Emji");
    private static final int EMOJI_TAG_OLD = tag("emji");

    private MetadataReader() {
    }

    public static ByteBuffer read(ByteBuffer font) throws IOException {
        ByteBuffer buffer = font.duplicate().order(ByteOrder.BIG_ENDIAN);
        buffer.position(0);
        if (buffer.remaining() < 12) {
            throw new IOException("Cannot read metadata.");
        }
        // Offset table: sfnt version (4), numTables (2), searchRange, entrySelector, rangeShift.
        buffer.getInt();
        int numTables = buffer.getShort() & 0xFFFF;
        buffer.position(12);
        long metaOffset = -1L;
        for (int i = 0; i < numTables; i++) {
            if (buffer.remaining() < 16) {
                break;
            }
            int tag = buffer.getInt();
            buffer.getInt();
            long offset = buffer.getInt() & 0xFFFFFFFFL;
            buffer.getInt();
            if (tag == META_TAG) {
                metaOffset = offset;
                break;
            }
        }
        if (metaOffset < 0L || metaOffset + 16L > buffer.limit()) {
            throw new IOException("Cannot read metadata.");
        }
        // 'meta' header: version (4), flags (4), reserved (4), dataMapsCount (4), then the maps.
        buffer.position((int) metaOffset + 12);
        long count = buffer.getInt() & 0xFFFFFFFFL;
        for (long i = 0; i < count; i++) {
            if (buffer.remaining() < 12) {
                break;
            }
            int tag = buffer.getInt();
            long dataOffset = buffer.getInt() & 0xFFFFFFFFL;
            long dataLength = buffer.getInt() & 0xFFFFFFFFL;
            if (tag == EMOJI_TAG || tag == EMOJI_TAG_OLD) {
                long start = metaOffset + dataOffset;
                if (start + dataLength > buffer.limit()) {
                    break;
                }
                ByteBuffer data = buffer.duplicate();
                data.position((int) start);
                data.limit((int) (start + dataLength));
                return data.slice().order(ByteOrder.LITTLE_ENDIAN);
            }
        }
        throw new IOException("Cannot read metadata.");
    }

    private static int tag(String name) {
        return (name.charAt(0) << 24) | (name.charAt(1) << 16) | (name.charAt(2) << 8) | name.charAt(3);
    }
}
