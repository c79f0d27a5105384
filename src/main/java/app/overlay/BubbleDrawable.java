/*
 * Fills one path with a single paint that takes its color from the constructor and its starting
 * alpha from the owner's cardOpacity percentage. draw rebuilds the path every time from the
 * owner's current child bounds, so the shape follows layout changes without keeping any state of
 * its own.
 */
package app.overlay;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/** Desenha o fundo do cartão; fora do modo vertical, une a ele o contorno da linha de valores. */
public final class BubbleDrawable extends Drawable {
 public final CopilotCardView owner;
 public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
 /**
  * Both paths are reused and reset on each draw instead of being allocated again.
  */
 public final Path fillPath = new Path();
 public final Path clipPath = new Path();
 public BubbleDrawable(CopilotCardView owner, int color) {
 this.owner = owner;
 this.paint.setColor(color);
 // cardOpacity is read as a percentage, so 60 gives round(255 * 60 / 100) = 153.
 this.paint.setAlpha(Math.round(255f * owner.cardOpacity / 100f));
 }
 @Override public final void draw(Canvas canvas) {
 // The rectangle is the bounds of valuesFrame shrunk by its padding, in the owner's coordinates.
 final RectF rect = new RectF(owner.valuesFrame.getLeft() + owner.valuesFrame.getPaddingLeft(), owner.valuesFrame.getTop() + owner.valuesFrame.getPaddingTop(), owner.valuesFrame.getRight() - owner.valuesFrame.getPaddingRight(), owner.valuesFrame.getBottom() - owner.valuesFrame.getPaddingBottom());
 fillPath.reset();
 CopilotCardView.applyCornerRadii(owner, fillPath, rect, owner.dp(13), false);
 if (!owner.vertical) {
  clipPath.reset();
  CopilotCardView.applyCornerRadii(owner, clipPath, new RectF(owner.valueRow.getLeft(), owner.valueRow.getTop(), owner.valueRow.getRight(), owner.valueRow.getBottom()), owner.dp(18), true);
  // The union produces one outline that is drawn once, so the area where the value row and the
  // card overlap is not painted twice with the translucent paint.
  fillPath.op(clipPath, Path.Op.UNION);
 }
 canvas.drawPath(fillPath, paint);
 }
 @Override public final void setAlpha(int alpha) {
 paint.setAlpha(alpha);
 invalidateSelf();
 }
 @Override public final void setColorFilter(ColorFilter filter) { paint.setColorFilter(filter); }
 @Override public final int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
