// Stand-in for emoji2's MetadataRepo under the name the code calls: the emoji typeface and the
// metadata list read from its font file.
package app.camera;

import android.graphics.Typeface;

public final class EmojiMetadata {
    public final Typeface typeface;
    public final Object metadataList;

    public EmojiMetadata(Typeface typeface, Object metadataList) {
        this.typeface = typeface;
        this.metadataList = metadataList;
    }
}
