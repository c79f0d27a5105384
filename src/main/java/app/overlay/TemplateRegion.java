/*
 * Describes a named screen region measured in two reference layouts and crops the matching part
 * out of a captured bitmap. crop scales rectCrop from the chosen base rectangle to the bitmap
 * size. It returns null if the base is empty, the two scale factors differ by more than 8%, or the
 * scaled rectangle is empty or falls outside the bitmap.
 */
package app.overlay;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.Locale;

public final class TemplateRegion
{
    public final String key;
    public final int index;
    public final Rect rectFull;
    public final Rect rectCrop;
    public final Rect rectAlt;

    public TemplateRegion(String key, int index, Rect rectFull, Rect rectCrop, Rect rectAlt)
    {
        // Keys are trimmed and lower-cased with the root locale, so lookups ignore case and
        // spacing; a null key throws.
        this.key = key.trim().toLowerCase(Locale.ROOT);
        this.index = index;
        // Defensive copies keep later changes to the caller's rectangles from reaching this
        // region.
        this.rectFull = new Rect(rectFull);
        this.rectCrop = new Rect(rectCrop);
        this.rectAlt = new Rect(rectAlt);
    }

    public final Bitmap crop(Bitmap sourceBitmap, boolean fullMode)
    {
        Rect base = fullMode ? this.rectFull : this.rectAlt;
        if (base.isEmpty()) return null;

        double scaleX = (double)sourceBitmap.getWidth() / base.width();
        double scaleY = (double)sourceBitmap.getHeight() / base.height();
        // Example: base 1080x2400 with bitmap 540x1200 gives 0.5 and 0.5, accepted; bitmap
        // 540x1000 gives 0.5 / 0.4167 ≈ 1.2, rejected.
        if (Math.abs((scaleX / scaleY) - 1d) > 0.08) return null;

        // Ceil on left and top with floor on right and bottom rounds inward, so the crop never
        // takes pixels outside the scaled region; e.g. left 101 at scale 0.5 becomes 51.
        Rect offset = new Rect(
                (int)Math.ceil((this.rectCrop.left - base.left) * scaleX),
                (int)Math.ceil((this.rectCrop.top - base.top) * scaleY),
                (int)Math.floor((this.rectCrop.right - base.left) * scaleX),
                (int)Math.floor((this.rectCrop.bottom - base.top) * scaleY));
        if (offset.isEmpty() || !new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()).contains(offset)) return null;
        return Bitmap.createBitmap(sourceBitmap, offset.left, offset.top, offset.width(), offset.height());
    }

    public final String describe()
    {
        // Rect.toString is used for the three rectangles, so the text follows the platform's
        // format.
        return this.key
                + ":"
                + this.index
                + ":"
                + this.rectFull
                + ":"
                + this.rectCrop
                + ":"
                + this.rectAlt;
    }
}
