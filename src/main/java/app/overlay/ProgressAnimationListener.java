package app.overlay;

import android.animation.ValueAnimator;

public final class ProgressAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final ArrowView view;
    public final float startValue;
    public final float range;

    public ProgressAnimationListener(ArrowView view, float startValue, float range) {
        this.view = view;
        this.startValue = startValue;
        this.range = range;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        ArrowView self = view;
        // Example: start 90, range 180 and animated value 0.5 give a rotation of 180. The animated
        // value must be a Float.
        self.rotation = (Float) animator.getAnimatedValue() * range + startValue;
        self.invalidate();
    }
}
