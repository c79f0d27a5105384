/*
 * Draws one of two filled shapes behind a CopilotCardView, sized through the card's dp method.
 * Style 0 is a rounded speech bubble with a downward tail near its left edge. Any other style is a
 * rounded frame whose hole follows the padding of the card's valuesFrame. One anti-aliased Paint
 * and one reused Path serve every draw, and alpha and the color filter are set on that Paint.
 */
package app.overlay;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class BubbleDrawable2 extends Drawable {
    public final int style;
    public final CopilotCardView overlay;
    public final Paint paint;
    public final Path path;

    /**
     * Both branches build the same state, so the style only changes what draw, setColorFilter and
     * getOpacity do.
     */
    public BubbleDrawable2(CopilotCardView copilotCardView, int i, int i2) {
        this.style = i2;
        switch (i2) {
            case 1:
                this.overlay = copilotCardView;
                Paint paint = new Paint(1);
                this.paint = paint;
                this.path = new Path();
                paint.setColor(i);
                return;
            default:
                this.overlay = copilotCardView;
                Paint paint2 = new Paint(1);
                this.paint = paint2;
                this.path = new Path();
                paint2.setColor(i);
                return;
        }
    }

    @Override // android.graphics.drawable.Drawable
    public final void draw(Canvas canvas) {
        switch (this.style) {
            case 0:
                RectF rectF = new RectF(getBounds());
                // The bottom 6dp of the bounds is kept free for the tail, whose tip at
                // rectF.bottom + 6dp lands back on the original bottom edge.
                rectF.bottom -= this.overlay.dp(6);
                float dp = this.overlay.dp(10);
                float dp2 = this.overlay.dp(10);
                Paint paint = this.paint;
                canvas.drawRoundRect(rectF, dp, dp2, paint);
                float dp3 = rectF.left + this.overlay.dp(26);
                Path path = this.path;
                path.reset();
                // The tail's base starts 1px inside the rectangle so the triangle overlaps the
                // body and no seam shows at the join; it spans 6dp either side of a point 26dp
                // from the left.
                path.moveTo(dp3 - this.overlay.dp(6), rectF.bottom - 1.0f);
                path.lineTo(dp3, rectF.bottom + this.overlay.dp(6));
                path.lineTo(dp3 + this.overlay.dp(6), rectF.bottom - 1.0f);
                path.close();
                canvas.drawPath(path, paint);
                return;
            default:
                RectF rectF2 = new RectF(getBounds());
                RectF rectF3 = new RectF(this.overlay.valuesFrame.getPaddingLeft() + rectF2.left, this.overlay.valuesFrame.getPaddingTop() + rectF2.top, rectF2.right - this.overlay.valuesFrame.getPaddingRight(), rectF2.bottom - this.overlay.valuesFrame.getPaddingBottom());
                Path path2 = this.path;
                path2.reset();
                // With EVEN_ODD fill, the area inside both shapes is left unpainted, so only the
                // ring is filled. The outer shape covers the full bounds with 22dp corners, and
                // the inner one is inset by valuesFrame padding with 13dp corners.
                path2.setFillType(Path.FillType.EVEN_ODD);
                CopilotCardView.applyCornerRadii(this.overlay, path2, rectF2, this.overlay.dp(22), false);
                CopilotCardView.applyCornerRadii(this.overlay, path2, rectF3, this.overlay.dp(13), false);
                canvas.drawPath(path2, this.paint);
                return;
        }
    }

    @Override // android.graphics.drawable.Drawable
    public final int getOpacity() {
        switch (this.style) {
            case 0:
                // -3 is PixelFormat.TRANSLUCENT, since both shapes leave parts of the bounds
                // uncovered.
                return -3;
            default:
                return -3;
        }
    }

    @Override // android.graphics.drawable.Drawable
    public final void setAlpha(int i) {
        switch (this.style) {
            case 0:
                this.paint.setAlpha(i);
                invalidateSelf();
                return;
            default:
                this.paint.setAlpha(i);
                invalidateSelf();
                return;
        }
    }

    @Override // android.graphics.drawable.Drawable
    public final void setColorFilter(ColorFilter colorFilter) {
        switch (this.style) {
            case 0:
                // Style 0 redraws at once; other styles pick up the new filter on their next draw.
                this.paint.setColorFilter(colorFilter);
                invalidateSelf();
                return;
            default:
                this.paint.setColorFilter(colorFilter);
                return;
        }
    }
}
