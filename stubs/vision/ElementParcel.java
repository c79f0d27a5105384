// Stand-in for ML Kit's parcel of one recognized element (its text, symbols and box) under the name the
// code calls.
package vision;

import android.graphics.Rect;

import java.util.ArrayList;

public class ElementParcel {
    public final String text;
    public final ArrayList symbols;
    public final Rect boundingBox;

    public ElementParcel(String text, ArrayList symbols, Rect boundingBox) {
        this.text = text;
        this.symbols = symbols == null ? new ArrayList() : symbols;
        this.boundingBox = boundingBox;
    }
}
