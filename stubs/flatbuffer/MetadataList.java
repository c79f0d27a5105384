// Stand-in for emoji2's flatbuffer MetadataList (a flatbuffers Table) under the name the code calls:
// reads fields of the table at tablePos in byteBuffer.
package flatbuffer;

public class MetadataList {
    public final java.nio.ByteBuffer byteBuffer;
    public final int tablePos;

    public MetadataList(java.nio.ByteBuffer byteBuffer, int tablePos) {
        this.byteBuffer = byteBuffer;
        this.tablePos = tablePos;
    }

    /** The root table of a flatbuffer. */
    public static MetadataList root(java.nio.ByteBuffer buffer) {
        buffer.order(java.nio.ByteOrder.LITTLE_ENDIAN);
        return new MetadataList(buffer, buffer.getInt(buffer.position()) + buffer.position());
    }

    /** The offset of a field from the table start, 0 when the field is absent. */
    public int fieldOffset(int vtableOffset) {
        int vtable = tablePos - byteBuffer.getInt(tablePos);
        return vtableOffset < byteBuffer.getShort(vtable) ? byteBuffer.getShort(vtable + vtableOffset) : 0;
    }

    public int vectorLength(int vtableOffset) {
        int o = fieldOffset(vtableOffset);
        if (o == 0) {
            return 0;
        }
        int pos = o + tablePos;
        return byteBuffer.getInt(byteBuffer.getInt(pos) + pos);
    }

    public int vectorStart(int vtableOffset) {
        int pos = fieldOffset(vtableOffset) + tablePos;
        return byteBuffer.getInt(pos) + pos + 4;
    }

    public MetadataList vectorTable(int vtableOffset, int index) {
        int element = vectorStart(vtableOffset) + index * 4;
        return new MetadataList(byteBuffer, byteBuffer.getInt(element) + element);
    }
}
