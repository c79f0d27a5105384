/*
 * Draws a rotatable arrowhead, filled with a chosen color over a dark outline, and turns it toward
 * new headings. animateTo sets the color and heading, either at once or through a short animator
 * that steps the rotation field. onDraw reads color and rotation on each frame, and
 * onDetachedFromWindow stops any running animator.
 */
package app.overlay;

import android.animation.ValueAnimator;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public final class ArrowView extends View {
    public final Paint paint = new Paint(3);
    public final Path path = new Path();
    public int color = 0xFF2875E6;
    public float rotation;
    public ValueAnimator animator;

    public ArrowView(ContextWrapper context) {
        super(context);
    }

    public final void animateTo(int targetColor, float targetRotation, boolean animate) {
        color = targetColor;
        // menor diferença angular, em graus
        float delta = (float) ((AreaUtils.normalizeAngle(targetRotation) - AreaUtils.normalizeAngle(rotation) + 540.0) % 360.0 - 180.0);
        // Any previous animation is cancelled first, so two listeners never write rotation at the
        // same time.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (!animate) {
            invalidate();
        } else if (Math.abs(delta) < 1F) {
            rotation = targetRotation;
            invalidate();
        } else {
            // The animation interpolates from the current rotation by delta, so it ends at start
            // plus delta rather than at the raw target value.
            final float start = rotation;
            animator = ValueAnimator.ofFloat(0F, 1F);
            animator.setDuration(140L);
            animator.addUpdateListener(u -> {
                rotation = start + delta * (Float) u.getAnimatedValue();
                invalidate();
            });
            animator.start();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        canvas.save();
        // Rotation is around the view's center, and save and restore keep it from affecting later
        // drawing on the canvas.
        canvas.rotate(rotation, width / 2F, height / 2F);
        path.reset();
        path.moveTo(width * 0.50F, height * 0.10F);
        path.lineTo(width * 0.84F, height * 0.84F);
        path.lineTo(width * 0.50F, height * 0.67F);
        path.lineTo(width * 0.16F, height * 0.84F);
        path.close();
        paint.setColor(0xFF17212B);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width * 0.11F);
        paint.setStrokeJoin(Paint.Join.ROUND);
        canvas.drawPath(path, paint);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        canvas.restore();
    }
}
