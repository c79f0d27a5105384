package app.overlay;

import android.graphics.Rect;

import app.ocr.OcrWord;

import java.util.function.ToIntFunction;

public final class SortKeyExtractor implements ToIntFunction {
    public final int field;

    public SortKeyExtractor(int i) {
        this.field = i;
    }

    /**
     * The field chooses the key; 1, 3 and 5 all read left, 2 and 4 read top.
     */
    @Override
    public final int applyAsInt(Object obj) {
        switch (this.field) {
            case 0:
                return ((NamedRect) obj).rect.centerY();
            case 1:
                return ((NamedRect) obj).rect.left;
            case 2:
                return ((NamedRect) obj).rect.top;
            case 3:
                return ((NamedRect) obj).rect.left;
            case 4:
                return ((NamedRect) obj).rect.top;
            case 5:
                return ((NamedRect) obj).rect.left;
            case 6: {
                Rect bounds = (Rect) ((OcrWord) obj).bounds;
                // Words without bounds get Integer.MAX_VALUE and sort after all others in
                // ascending order.
                return bounds == null ? Integer.MAX_VALUE : bounds.left;
            }
            case 7:
                return ((TextLine) obj).top;
            default:
                return ((TextLine) obj).left;
        }
    }
}
