// Stand-in for emoji2's EmojiMetadata under the name the code calls: one entry of the metadata list
// held by the repo (its public `primary` field, read reflectively as the repo is the app's class).
package emoji;

public class EmojiMetadata {
    private final flatbuffer.MetadataList list;
    public final int index;

    public EmojiMetadata(Object repo, int index) {
        try {
            this.list = (flatbuffer.MetadataList) repo.getClass().getField("primary").get(repo);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("repo holds no metadata list", e);
        }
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
