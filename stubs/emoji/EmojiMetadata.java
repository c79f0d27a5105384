// Stand-in for emoji2's EmojiMetadata under the name the code calls: one entry of the metadata list
// held by the repo (its `primary` field).
package emoji;

public class EmojiMetadata {
    private final flatbuffer.MetadataList list;
    public final int index;

    public EmojiMetadata(Object repo, int index) {
        this.list = (flatbuffer.MetadataList) ((app.camera.ComponentHolder) repo).primary;
        this.index = index;
    }

    /** The entry's table in the list (vector field 6). */
    public flatbuffer.MetadataList metadataItem() {
        return list.vectorTable(6, index);
    }

    /** The number of codepoints of the entry (vector field 16 of its table). */
    public int codepointsLength() {
        return metadataItem().vectorLength(16);
    }

    public int codepointAt(int i) {
        flatbuffer.MetadataList item = metadataItem();
        return item.byteBuffer.getInt(item.vectorStart(16) + i * 4);
    }
}
