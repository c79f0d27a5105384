// Stand-in for androidx's FontsContractCompat.FontInfo (with the fetch result code) under the name the
// code calls: where a font file is and how to use it; resultCode 0 means the font was found.
package fonts;

import android.net.Uri;

public final class FontInfo {
    public static final int RESULT_OK = 0;
    public static final int RESULT_FONT_NOT_FOUND = 1;

    public final Uri uri;
    public final int ttcIndex;
    public final int weight;
    public final boolean italic;
    public final int resultCode;

    public FontInfo(Uri uri, int ttcIndex, int weight, boolean italic, int resultCode) {
        this.uri = uri;
        this.ttcIndex = ttcIndex;
        this.weight = weight;
        this.italic = italic;
        this.resultCode = resultCode;
    }
}
